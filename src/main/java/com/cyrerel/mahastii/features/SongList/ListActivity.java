/*
 * Loads the tracks of the album named by the albumID extra into a name list. A tapped track is
 * handed to MusicService through the app-named SharedPreferences: its id goes under playingId, and
 * the isBound flag decides between starting the service and broadcasting playNewMusic.
 */
package com.cyrerel.mahastii.features.SongList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrerel.mahastii.MusicService;
import com.cyrerel.mahastii.R;
import com.cyrerel.mahastii.Repository.Local.DbHelper;
import com.cyrerel.mahastii.Repository.Local.TrackModel;
import com.cyrerel.mahastii.utils.OnItemClicked;

import java.util.ArrayList;
import java.util.List;

/**
 * Song list of one album. A picked song is stored under "playingId" and played by MusicService.
 */
public class ListActivity extends AppCompatActivity implements OnItemClicked {

    SharedPreferences shpref;
    List<TrackModel> trackList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        shpref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Any other or missing whichList leaves trackList as the empty list it started with, so
        // the screen shows no rows; a missing albumID asks for album 0.
        if ("songs".equals(getIntent().getStringExtra("whichList"))) {
            trackList = new DbHelper(ListActivity.this).getTracks(getIntent().getIntExtra("albumID", 0));
        }

        List<String> names = new ArrayList<>();
        for (TrackModel track : trackList) {
            names.add(track.getName());
        }
        ListView listView = findViewById(R.id.list_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> itemClicked(position));
    }

    @Override
    public void itemClicked(int position) {
        // playingId is written before the service is started or told to switch, because apply
        // updates the in-memory preferences at once, and the service takes the track to play from
        // playingId there.
        shpref.edit().putInt("playingId", trackList.get(position).getId()).apply();
        // The first pick starts the service; after that, it switches track on playNewMusic.
        if (shpref.getBoolean("isBound", false)) {
            sendBroadcast(new Intent("playNewMusic"));
        } else {
            startService(new Intent(ListActivity.this, MusicService.class));
            // isBound stays true until something else clears it; in the tests, a new launch and
            // the service's destruction both do.
            shpref.edit().putBoolean("isBound", true).apply();
        }
    }
}
