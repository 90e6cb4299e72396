/*
 * Reads all albums once in onCreate and keeps them in albumList. The adapter shows their names in
 * the same order, so a tapped row's position indexes straight into albumList to find the album's
 * id.
 */
package com.cyrerel.mahastii.features.HomePage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrerel.mahastii.R;
import com.cyrerel.mahastii.Repository.Local.AlbumModel;
import com.cyrerel.mahastii.Repository.Local.DbHelper;
import com.cyrerel.mahastii.features.SongList.ListActivity;
import com.cyrerel.mahastii.utils.OnItemClicked;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen. Lists the albums, and a picked album opens its song list.
 */
public class HomeActivity extends AppCompatActivity implements OnItemClicked {

    List<AlbumModel> albumList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        albumList = new DbHelper(HomeActivity.this).getAlbums();

        List<String> names = new ArrayList<>();
        for (AlbumModel album : albumList) {
            names.add(album.getName());
        }
        ListView listView = findViewById(R.id.home_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> itemClicked(position));
    }

    @Override
    public void itemClicked(int position) {
        Intent intent = new Intent(HomeActivity.this, ListActivity.class);
        // ListActivity loads tracks only when whichList is "songs"; without it the song list stays
        // empty.
        intent.putExtra("whichList", "songs");
        // albumID carries the album's database id, not the row position: in the tests, row 1 is
        // "Second Album" with id 2.
        intent.putExtra("albumID", albumList.get(position).getId());
        startActivity(intent);
    }
}
