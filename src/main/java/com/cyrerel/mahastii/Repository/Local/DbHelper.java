/*
 * Opens db_publicInfo.db in the app's databases folder and turns its rows into models. getAlbums
 * returns every album ordered by id. getTracks returns one album's tracks and getTrack returns a
 * single track, both through queryTracks. Each call asks the SQLiteOpenHelper for a readable
 * database and closes only its cursor.
 */
package com.cyrerel.mahastii.Repository.Local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the albums and tracks of the bundled database, which SplashActivity copies from the
 * assets into the databases folder. The database ships whole, so onCreate and onUpgrade make
 * nothing.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "db_publicInfo.db";
    /**
     * Equals the user_version of the asset.
     */
    private static final int DB_VERSION = 1;
    /**
     * The databases folder, ending in "/".
     */
    public static String DbLoc;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // DbLoc is static and is reassigned on every construction, so it stays null until some
        // DbHelper has been built.
        DbLoc = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<AlbumModel> getAlbums() {
        List<AlbumModel> albums = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name FROM albums ORDER BY id", null);
        while (cursor.moveToNext()) {
            albums.add(new AlbumModel(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return albums;
    }

    public List<TrackModel> getTracks(int subId) {
        return queryTracks("sub_id = ?", subId);
    }

    public TrackModel getTrack(int id) {
        // Takes the first row of the id query; an id with no row makes get(0) throw
        // IndexOutOfBoundsException.
        return queryTracks("id = ?", id).get(0);
    }

    private List<TrackModel> queryTracks(String where, int value) {
        List<TrackModel> tracks = new ArrayList<>();
        // where is spliced into the SQL text, and only the value goes in as a bound argument, as a
        // decimal string; an album with no tracks gives an empty list.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, sub_id, name, link_music FROM tracks WHERE " + where + " ORDER BY id",
                new String[]{String.valueOf(value)});
        while (cursor.moveToNext()) {
            tracks.add(new TrackModel(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return tracks;
    }
}
