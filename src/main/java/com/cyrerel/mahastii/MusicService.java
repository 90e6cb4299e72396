package com.cyrerel.mahastii;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cyrerel.mahastii.Repository.Local.DbHelper;
import com.cyrerel.mahastii.Repository.Local.TrackModel;

import java.io.IOException;
import java.util.List;

/**
 * Playback service driven by broadcasts. Each control action arrives as an intent action
 * registered in onCreate, and progress goes back out through shared preferences and broadcasts.
 */
public class MusicService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    MediaPlayer player;
    DbHelper dbHelper;
    SharedPreferences shPref;
    final Handler handler = new Handler();
    int songId;
    private int resumePosition;
    /**
     * Volatile so a write made by one thread is seen by others without locking.
     */
    private volatile boolean mMediaPlayerStopped;

    private final IBinder mBinder = new MusicBinder();

    @Override
    public void onCreate() {
        super.onCreate();


        // Receivers are registered once per service instance. A later start command only builds a
        // new player and adds no duplicate receivers.
        register_newPlayReceiver();
        register_btnPlayReceiver();
        register_next10Receiver();
        register_pre10Receiver();
        register_nextTrackReceiver();
        register_preTrackReceiver();
        register_seekbarChangesReceiver();
        Log.d("TAG", "oncreate service");
    }

    /**
     * The track comes from the "playingId" preference, not a parameter, so callers write that key
     * first. Playback begins in onPrepared. Data source exceptions are only printed, and the
     * player is then left unprepared.
     */
    public void initMusicPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        shPref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        dbHelper = new DbHelper(getApplicationContext());
        // Defaults to 0 when unset. SplashActivity also writes 0 here on every launch.
        songId = shPref.getInt("playingId", 0);
        String link = dbHelper.getTrack(songId).getLink_music();

        try {
            player.setDataSource(link);
            // Returns at once. onPrepared is delivered later through the looper, so registering
            // the listener after this call still catches it.
            player.prepareAsync();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("TAG", "startcommand service");
        // A later start replaces the player, so the current one is released first.
        if (player != null) player.release();
        initMusicPlayer();
        // If the process is killed, the system does not recreate the service until a new start
        // intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Binder that hands the running MusicService to bound clients
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * <P>Resume the music that was paused</p>
     * {@link #pauseMusic()}
     */
    public void resumeMusic() {
        // An already playing player is left alone.
        if (!player.isPlaying()) {
            // Returns to the position saved by pauseMusic or by a later seek. Before either,
            // resumePosition is 0, so this seeks to the start.
            player.seekTo(resumePosition);
            player.start();
        }

    }

    /**
     * <P> Start the prepared music if it is not playing yet</p>
     * {@link #onPrepared(MediaPlayer)}
     */
    public void playMusic() {
        if (!player.isPlaying()) player.start();
    }

    /**
     * <P> Pause the music playing</p>
     */
    public void pauseMusic() {
        if (player.isPlaying()) {
            player.pause();
            // Read after pausing, so the saved position cannot drift between the two calls.
            resumePosition = player.getCurrentPosition();
        }
    }

    /**
     * <P> Stop the music playing</p>
     */
    public void stopMusic() {
        if (player == null) return;

        if (player.isPlaying()) {
            player.pause();
            // A stopped player must be prepared again before start() can be used.
            player.stop();
        }

        Log.d("TAG", "stop music");
    }

    @Override
    public void onDestroy() {
        /**
         * release player when player done
         */
        if (player != null) {
            // Stop first, then release. After release the player must not be touched, which is why
            // it is set to null.
            stopMusic();
            player.release();
            player = null;
            Log.d("TAG", "Destroy service");

            // Cleared so screens that read "isBound" see the service as gone.
            shPref.edit().putBoolean("isBound", false).apply();

        }
        handler.removeCallbacksAndMessages(null);

        unregisterReceiver(newPlayReceiver);
        unregisterReceiver(btnPlayReceiver);
        unregisterReceiver(next10Receiver);
        unregisterReceiver(pre10Receiver);
        unregisterReceiver(nextTrackReceiver);
        unregisterReceiver(preTrackReceiver);
        unregisterReceiver(seekbarChangesReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("TAG", "onUnbind is called");

        return false;
    }

    @Override
    public boolean stopService(Intent name) {
        Log.d("TAG", "stop service");

        return super.stopService(name);
    }

    public void stopMediaPlayer() {
        Log.v("TAG", "Stopping MediaPlayer");
        // After this, player is null. It must be rebuilt with initMusicPlayer before any receiver
        // uses it.
        mMediaPlayerStopped = true;
        if (player != null) {
            player.stop();
            // reset returns the player to the Idle state before release.
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (player != null) {
            try {
                player.stop();
                player.release();
                Log.d("TAG", "onError service");
            } finally {
                // Set in finally so the reference is dropped even if stop() throws.
                player = null;
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopMusic();
        stopSelf();
    }

    /**
     * When buffering is update, send buffered percent to seekbar to display
     *
     * @param mp
     * @param percent
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The "bufferUpdater" action with the "bufferPercent" extra (0 to 100) is the contract
        // with the seekbar side.
        Intent bfrIntent = new Intent("bufferUpdater");
        bfrIntent.putExtra("bufferPercent" , percent);
        sendBroadcast(bfrIntent);
    }

    /**
     * <P>Start the prepared song</p>
     * and report its duration
     *
     * @param mp
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        /**
         * start playback
         */
        playMusic();

        /**
         * send duration music to the activity
         * to view seekbarEndTime there
         */
        Intent intent = new Intent();
        // Duration is in milliseconds, or -1 when it is not known.
        intent.putExtra("musicDuration",mp.getDuration());
        shPref.edit().putLong("duration", mp.getDuration()).apply();
        intent.setAction("musicPrepared");
        sendBroadcast(intent);

        /**
         * put the playing song id and its duration
         */
        if (!shPref.contains("id" + songId)) {
            shPref.edit().putLong("id" + songId, player.getDuration()).apply();
        }

        /**
         * handle player in the background
         * to know in which time is playing from
         */
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (player != null && player.isPlaying())
                    shPref.edit().putInt("play_pos", player.getCurrentPosition()).apply();
                handler.postDelayed(this, 1000);
            }
        };
        // Ends the loop of the previous track, so only one loop runs.
        handler.removeCallbacksAndMessages(null);
        handler.post(runnable);
    }



        /**
         * <p>Get the starting song with its music's id
         * And go to the player</p>
         *
         */
        private final BroadcastReceiver newPlayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stops, resets and releases the current player, then builds a new one for the id
                // stored in "playingId".
                stopMusic();
                player.reset();
                player.release();
                initMusicPlayer();

            }
        };
        private void register_newPlayReceiver(){
            IntentFilter filter = new IntentFilter("playNewMusic");
            registerReceiver(newPlayReceiver, filter);
        }




    /**
     * <p>check if the player is currently playing
     * if true listener paused and call back {@link #pauseMusic()}</p>
     * else listener play and call back {@link #resumeMusic()}
     */
    private final BroadcastReceiver btnPlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Toggles the state and replies with "pause" or "play" so the UI can show the new
            // state.
            if (player.isPlaying()) {
                pauseMusic();
                sendBroadcast(new Intent("pause"));
            } else {
                resumeMusic();
                sendBroadcast(new Intent("play"));
            }
        }
    };

        public void register_btnPlayReceiver() {
            registerReceiver(btnPlayReceiver, new IntentFilter("playPauseMusic"));
        }

    /**
     * <p>check if the add 10 second less than duration music</p>
     * else to duration music
     */
    private final BroadcastReceiver next10Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int currentPosition = player.getCurrentPosition();
            // Clamped to the end. At 95000 of 100000 ms, this seeks to 100000 rather than 105000.
            if (currentPosition + 10000 <= (player.getDuration())) {
                player.seekTo(currentPosition + 10000);
                resumePosition = currentPosition + 10000;
            } else {

                player.seekTo(player.getDuration());
                resumePosition = player.getDuration();
            }
        }

    };

    public void register_next10Receiver() {
        registerReceiver(next10Receiver, new IntentFilter("10secForward"));
    }

    /**
     * seek back 10 seconds, but not before the start
     */
    private final BroadcastReceiver pre10Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int currentPosition = player.getCurrentPosition();

            // Clamped to the start. At 4000 ms, this seeks to 0 rather than -6000.
            if (currentPosition - 10000 >= 0) {
                player.seekTo(currentPosition - 10000);
                resumePosition = currentPosition - 10000;
            } else {
                player.seekTo(0);
                resumePosition = 0;
            }
        }
    };

    public void register_pre10Receiver() {
        registerReceiver(pre10Receiver, new IntentFilter("10secBack"));
    }

/**
 * Moves to the next id in the current track's sub list and wraps to the first id after the last.
 * For example, with ids 5 to 8, track 8 goes to 5.
 */
private final BroadcastReceiver nextTrackReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

        int last_id = 0;
        int first_id = 0;

        List<TrackModel> tracks = dbHelper.getTracks(dbHelper.getTrack(songId).getSub_id());
        // The first and last elements decide the wrap targets, so the order returned by getTracks
        // matters.
        last_id = tracks.get(tracks.size() - 1).getId();
        first_id = tracks.get(0).getId();
        // Steps by exactly 1, so this relies on ids within one sub list being consecutive.
        if ((songId + 1) <= last_id) {
            shPref.edit().putInt("playingId", songId + 1).apply();

        } else {
            shPref.edit().putInt("playingId", first_id).apply();
        }

        // songId changes only when initMusicPlayer reads "playingId", so the preference must be
        // written before this call.
        stopMediaPlayer();
        initMusicPlayer();

        // The same response action is sent for both next and previous.
        sendBroadcast(new Intent("nextMusicResponse"));

    }
};
public void register_nextTrackReceiver() {
    registerReceiver(nextTrackReceiver, new IntentFilter("playNext"));
}

private final BroadcastReceiver preTrackReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        int last_id = 0;
        int first_id = 0;

        List<TrackModel> tracks = dbHelper.getTracks(dbHelper.getTrack(songId).getSub_id());
        last_id = tracks.get(tracks.size() - 1).getId();
        first_id = tracks.get(0).getId();
        // Wraps backwards. With ids 5 to 8, track 5 goes to 8.
        if ((songId - 1) >=  first_id) {
            shPref.edit().putInt("playingId", songId - 1).apply();

        } else {
            shPref.edit().putInt("playingId", last_id).apply();
        }

        stopMediaPlayer();
        initMusicPlayer();
        sendBroadcast(new Intent("nextMusicResponse"));
    }
};
    public void register_preTrackReceiver() {
        registerReceiver(preTrackReceiver, new IntentFilter("playPrevious"));
    }

        /**
         * when the user drags the seek bar to another place in the music,
         * seek the player there and store the new position
         */
        private final BroadcastReceiver seekbarChangesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without the extra, progress is 0 and the player seeks to the start.
                int progress = intent.getIntExtra("progress", 0);
                /**
                 * progress is in seconds, the player seeks in milliseconds
                 */
                player.seekTo(progress * 1000);
                resumePosition = progress * 1000;
                // Stored here as well, because the polling loop skips saving while paused.
                shPref.edit().putInt("play_pos", player.getCurrentPosition()).apply();

            }
        };

        public void register_seekbarChangesReceiver() {
            registerReceiver(seekbarChangesReceiver, new IntentFilter("seekbarChanging"));
        }

}
