/*
 * Drives MusicService under Robolectric the way the app does. A launch lays down the database, a
 * tap in ListActivity stores playingId and asks for the service, and the test then builds the
 * service from that start intent. Commands reach the service as app-wide broadcasts, and each step
 * idles the main looper so that preparation, the position loop and the replies run. Checks read
 * back the shadow MediaPlayer, the shared preferences and the last broadcast the service sent.
 */
package com.cyrerel.mahastii;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.cyrerel.mahastii.features.SongList.ListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * Every track is 60000 ms long, so the positions in the checks are milliseconds within one
     * minute.
     */
    private static final int DURATION = 60000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences(app.getString(R.string.app_name), 0);
    private ServiceController<MusicService> controller;

    @Before
    public void launch() {
        // The launch copies the bundled database in place; each track's link gets a known length.
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int id = 1; id <= 6; id++) {
            // MediaInfo with a preparation delay of 0 lets each link finish preparing as soon as
            // the looper idles.
            ShadowMediaPlayer.addMediaInfo(link(id), new MediaInfo(DURATION, 0));
        }
    }

    private static DataSource link(int id) {
        // assertPlaying compares the player's source with this value, so the bundled tracks'
        // link_music must have this form.
        return DataSource.toDataSource("https://example.com/music/" + id + ".mp3");
    }

    /**
     * Picks a song in the album's list, then starts the service as that pick asks.
     */
    private MusicService play(int albumId, int position) {
        Intent list = new Intent(app, ListActivity.class).putExtra("whichList", "songs").putExtra("albumID", albumId);
        ListView songs = Robolectric.buildActivity(ListActivity.class, list).setup().get().findViewById(R.id.list_list);
        songs.performItemClick(null, position, 0);
        // startCommand(0, 1) passes no flags and start id 1; the later restart uses start id 2.
        controller = Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Keeps the last matching broadcast, or null when there is none; clearing the broadcasts first
     * limits it to one step.
     */
    private Intent lastSent(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).reduce((first, last) -> last).orElse(null);
    }

    private static int pending(Handler handler) {
        int count = 0;
        // Walks the main looper's message queue through its mMessages and next fields by
        // reflection, and counts the messages aimed at this handler.
        Message m = ReflectionHelpers.getField(getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getTarget() == handler) count++;
        }
        return count;
    }

    private void assertPlaying(MusicService service, int id) {
        assertEquals(id, pref.getInt("playingId", 0));
        assertEquals(link(id), shadowOf(service.player).getDataSource());
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void startCommandPlaysThePickedTrack() {
        MusicService service = play(1, 1);
        // Album 1 holds tracks 1 to 3, so position 1 is track 2.
        assertPlaying(service, 2);
        assertEquals(DURATION, lastSent("musicPrepared").getIntExtra("musicDuration", 0));
        assertEquals(DURATION, pref.getLong("duration", 0));
        assertEquals(DURATION, pref.getLong("id2", 0));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // By the time 3 s of play have passed, the position loop has written play_pos as 3000 ms.
        assertEquals(3000, pref.getInt("play_pos", 0));

        // A second start, as after a new launch, replaces the player and releases the old one.
        MediaPlayer first = service.player;
        pref.edit().putInt("playingId", 3).apply();
        controller.startCommand(0, 2);
        shadowOf(getMainLooper()).idle();
        // END is the shadow player's state after release.
        assertEquals(State.END, shadowOf(first).getState());
        assertPlaying(service, 3);
    }

    @Test
    public void playPauseTogglesAndResumesWhereItPaused() {
        MusicService service = play(1, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        send(new Intent("playPauseMusic"));
        assertFalse(service.player.isPlaying());
        assertNotNull(lastSent("pause"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        send(new Intent("playPauseMusic"));
        assertTrue(service.player.isPlaying());
        assertNotNull(lastSent("play"));
        // The five paused seconds add nothing: play resumes at the 2000 ms where it paused.
        assertEquals(2000, service.player.getCurrentPosition());

        // A seek made while paused is where play resumes.
        send(new Intent("playPauseMusic"));
        // progress counts seconds: 30 moves the player to 30000 ms.
        send(new Intent("seekbarChanging").putExtra("progress", 30));
        send(new Intent("playPauseMusic"));
        assertEquals(30000, service.player.getCurrentPosition());
        send(new Intent("playPauseMusic"));
        // 10secBack from the paused 30000 ms lands on 20000.
        send(new Intent("10secBack"));
        send(new Intent("playPauseMusic"));
        assertEquals(20000, service.player.getCurrentPosition());
    }

    @Test
    public void tenSecondSeeksStayWithinTheTrack() {
        MusicService service = play(1, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

        send(new Intent("10secBack"));
        // At 4000 ms, a 10 s step back would reach -6000, so it stops at 0.
        assertEquals(0, service.player.getCurrentPosition());
        send(new Intent("10secForward"));
        assertEquals(10000, service.player.getCurrentPosition());

        service.player.seekTo(DURATION - 5000);
        send(new Intent("10secForward"));
        // From 55000 ms, a 10 s step forward would reach 65000, so it stops at the 60000 ms end.
        assertEquals(DURATION, service.player.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousWrapAtTheEndsOfTheAlbum() {
        MusicService service = play(1, 1);
        // Each pair is {expected track id, 0 for playNext or 1 for playPrevious}: from track 2,
        // next gives 3, next wraps to 1, previous wraps back to 3, and previous gives 2.
        int[][] steps = {{3, 0}, {1, 0}, {3, 1}, {2, 1}};
        for (int[] step : steps) {
            shadowOf(app).clearBroadcastIntents();
            send(new Intent(step[1] == 0 ? "playNext" : "playPrevious"));
            assertNotNull(lastSent("nextMusicResponse"));
            assertPlaying(service, step[0]);
        }
        // One position loop, not one for each track played.
        assertEquals(1, pending(service.handler));
    }

    @Test
    public void seekbarAndNewMusicMoveThePlayer() {
        // Album 2 holds tracks 4 to 6, so this plays track 4.
        MusicService service = play(2, 0);
        send(new Intent("seekbarChanging").putExtra("progress", 30));
        assertEquals(30000, service.player.getCurrentPosition());
        // The device's player ends a seek a moment later; play_pos follows from there.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(31000, pref.getInt("play_pos", 0));

        pref.edit().putInt("playingId", 6).apply();
        MediaPlayer old = service.player;
        send(new Intent("playNewMusic"));
        assertPlaying(service, 6);
        assertEquals(State.END, shadowOf(old).getState());
    }

    @Test
    public void endOfTrackStopsTheServiceAndClearsIsBound() {
        MusicService service = play(2, 2);
        // Track 6 plays its full 60000 ms, which ends it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertTrue(shadowOf(service).isStoppedBySelf());

        controller.destroy();
        assertFalse(pref.getBoolean("isBound", true));
        // destroy must cancel the position loop, leaving nothing queued for the handler.
        assertEquals(0, pending(service.handler));
        // No receiver of the destroyed service is left to act on a later broadcast.
        send(new Intent("10secForward"));
    }

    @Test
    public void failedTrackReleasesThePlayer() {
        MediaInfo failing = new MediaInfo(DURATION, 0);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Replaces the MediaInfo registered for track 4 in launch with one that raises
        // MEDIA_ERROR_UNKNOWN 1000 ms into play.
        ShadowMediaPlayer.addMediaInfo(link(4), failing);
        MusicService service = play(2, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // By 2 s, the error has fired and the service has dropped its player.
        assertNull(service.player);
    }
}
