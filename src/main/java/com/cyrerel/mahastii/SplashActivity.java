/*
 * Holds the splash screen for four seconds while it resets stored player and ad flags and, on
 * first run, copies the bundled database from assets. After the delay it shows a random
 * interstitial. It then opens the song list when the database has exactly one album, or the home
 * screen otherwise. The database check runs before the album query, so the query reads the copied
 * data.
 */
package com.cyrerel.mahastii;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrerel.mahastii.Repository.Local.AlbumModel;
import com.cyrerel.mahastii.Repository.Local.DbHelper;
import com.cyrerel.mahastii.features.HomePage.HomeActivity;
import com.cyrerel.mahastii.features.SongList.ListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    DbHelper dbHelper;
    SharedPreferences shpref;
    List<AlbumModel> albumList;
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStatusBarTranslucent();
        Window w = getWindow();
        WindowManager.LayoutParams attrs = w.getAttributes();
        // setStatusBarTranslucent sets the translucent flag and this line clears it again. The
        // layout flags below still let content draw under the status bar.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        w.setAttributes(attrs);
        w.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        PAManager.getInstance(SplashActivity.this).initializePandora();
        setContentView(R.layout.activity_splash);
        shpref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Each launch starts with playingId 0, the key MusicService reads to pick its track.
        shpref.edit().putInt("playingId", 0).apply();
        shpref.edit().putBoolean("exitPermission", false).apply();
        dbHelper = new DbHelper(SplashActivity.this);

        albumList = new ArrayList<>();
        shpref.edit().putBoolean("isBound", false).apply();

        // Must run before getAlbums, or on first run the albums would be read from a database
        // without the bundled data.
        checkDbExist();

        albumList = dbHelper.getAlbums();
        // Exactly one album goes straight to its song list. Zero albums or several go to the home
        // screen.
        if (albumList.size() == 1) {
            /**
             * done splash screen after 4 seconds and go to the song list
             */
            handler.postDelayed(() -> {           PAManager.getInstance(this).showRandomInterstitialAd();
                startApp();}, 4000);
        } else {
            handler.postDelayed(() -> {           PAManager.getInstance(this).showRandomInterstitialAd();
                startHome();}, 4000);
        }
        shpref.edit().putBoolean("interistitialFlag", true).apply();
        shpref.edit().putBoolean("next_btn_ad_flag", false).apply();
        shpref.edit().putBoolean("pre_btn_ad_flag", false).apply();
        shpref.edit().putString("Pandora_Interstitial_Ad","show_splash").apply();
    }

    @Override
    protected void onDestroy() {
        // A user who leaves before the 4 seconds pass gets no interstitial and no next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startHome() {
        Intent i = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    private void startApp() {
        Intent intent = new Intent(SplashActivity.this, ListActivity.class);
        intent.putExtra("whichList", "songs");
        // Queries the albums again and passes the id of the first, the only one on this path.
        intent.putExtra("albumID", dbHelper.getAlbums().get(0).getId());
        startActivity(intent);
        finish();
    }

    private void checkDbExist() {
        File dbFile = getApplicationContext().getDatabasePath("db_publicInfo.db");
        if (!dbFile.exists()) {
            // Opening the database through the helper first lets SQLite create it and its folder.
            // The copy then writes the asset to DbHelper.DbLoc.
            dbHelper.getReadableDatabase();
            if (copyDatabase(this)) {
                Log.d("db", "copy db success");
            } else {
                Log.d("db", "copy data fail");
            }
        }
    }

    private boolean copyDatabase(Context context) {
        try {
            InputStream input = context.getAssets().open("db_publicInfo.db");

            String outputPath = DbHelper.DbLoc + "db_publicInfo.db";

            OutputStream output = new FileOutputStream(outputPath);

            // Copies in 1024-byte chunks. A 2500-byte asset is written as 1024, 1024 and then 452
            // bytes, and the next read returns -1, which ends the loop.
            byte[] buffer = new byte[1024];
            int length;

            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            output.flush();
            output.close();
            input.close();
            Log.d("db", "database copied.");

            return true;

        } catch (Exception e) {
            // Any failure, such as a missing asset or an unwritable path, is only logged, and
            // checkDbExist reports it as a failed copy.
            e.printStackTrace();
            return false;
        }
    }

    protected void setStatusBarTranslucent() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
