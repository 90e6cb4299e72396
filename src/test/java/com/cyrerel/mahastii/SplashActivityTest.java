/*
 * Checks where a launch of SplashActivity leads after its 4 s wait. The shared preferences are
 * reset, the database is in the databases folder and an interstitial draw is logged. The next
 * screen is HomeActivity or, for a single album, that album's ListActivity. Leaving the splash
 * early must start nothing and draw no ad.
 */
package com.cyrerel.mahastii;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.cyrerel.mahastii.features.HomePage.HomeActivity;
import com.cyrerel.mahastii.features.SongList.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launchAndWait() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of looper time cover the splash's wait; after it, the splash must be
        // finishing and must have drawn an interstitial.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(" random inter: ")));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchResetsPreferencesCopiesDatabaseAndOpensHome() {
        SharedPreferences pref = app.getSharedPreferences(app.getString(R.string.app_name), 0);
        // These are values a previous session could leave behind; the launch must put playingId
        // back to 0 and isBound to false.
        pref.edit().putInt("playingId", 5).putBoolean("isBound", true).apply();

        Intent next = launchAndWait();

        assertEquals(0, pref.getInt("playingId", -1));
        assertFalse(pref.getBoolean("isBound", true));
        assertTrue(app.getDatabasePath("db_publicInfo.db").exists());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void oneAlbumOpensItsSongList() {
        // A database file with one album and no tracks table is put in place before the launch.
        // albumID 7 can only come from this file, so the launch must keep it rather than copy over
        // it.
        File file = app.getDatabasePath("db_publicInfo.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE albums (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("INSERT INTO albums VALUES (?, ?)", new Object[]{7, "Only album"});
        db.close();

        Intent next = launchAndWait();

        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("songs", next.getStringExtra("whichList"));
        assertEquals(7, next.getIntExtra("albumID", 0));
    }

    @Test
    public void leavingBeforeFourSecondsOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Presses back after 1 s, then tears the activity down fully; the remaining 4 s let any
        // pending timer fire.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(" random inter: ")));
    }
}
