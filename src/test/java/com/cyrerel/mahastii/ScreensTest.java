/*
 * Runs the two list screens against the bundled database that a launch lays down. A tap on the
 * home list must open ListActivity for that album. Taps on a song list must start MusicService
 * once and afterwards only broadcast playNewMusic, updating playingId each time.
 */
package com.cyrerel.mahastii;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.cyrerel.mahastii.features.HomePage.HomeActivity;
import com.cyrerel.mahastii.features.SongList.ListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launch() {
        // The launch copies the bundled database in place.
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @Test
    public void pickingAnAlbumOpensItsSongList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.home_list);
        // Row 1 of the home list shows the album whose id is 2, which the click must pass on as
        // albumID.
        assertEquals("Second Album", list.getItemAtPosition(1));

        list.performItemClick(null, 1, 0);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("songs", next.getStringExtra("whichList"));
        assertEquals(2, next.getIntExtra("albumID", 0));
    }

    @Test
    public void pickingSongsStartsTheServiceThenSwitchesItsTrack() {
        Intent intent = new Intent(app, ListActivity.class).putExtra("whichList", "songs").putExtra("albumID", 2);
        ListActivity songs = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        ListView list = songs.findViewById(R.id.list_list);
        SharedPreferences pref = app.getSharedPreferences(app.getString(R.string.app_name), 0);
        // Album 2 holds three tracks, and row 1 is track 5.
        assertEquals(3, list.getCount());
        assertEquals("Track Five", list.getItemAtPosition(1));

        // With isBound still false, this tap starts the service and then sets isBound.
        list.performItemClick(null, 1, 0);
        assertEquals(5, pref.getInt("playingId", 0));
        assertTrue(pref.getBoolean("isBound", false));
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The first tap only starts the service, so no playNewMusic has been sent.
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "playNewMusic".equals(i.getAction())));

        list.performItemClick(null, 2, 0);
        // Row 2 is track 6.
        assertEquals(6, pref.getInt("playingId", 0));
        // getNextStartedService removes each intent it returns, so null here means the second tap
        // started nothing new.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "playNewMusic".equals(i.getAction())));
    }
}
