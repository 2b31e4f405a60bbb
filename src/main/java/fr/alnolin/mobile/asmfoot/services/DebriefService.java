/*
 * Streams the audio of a debrief in a started service that nothing binds to, driven by intents
 * whose "action" extra is "play", "pause", "seek" or "stop". A play request for a new debrief
 * builds a fresh MediaPlayer, prepares it asynchronously and moves the service to the foreground
 * with an ongoing notification. The MediaPlayer callbacks then update the shared flags (preparing,
 * seeking, complete, error) and the buffered position. Each state change is reported by
 * notifyProgress as a local "play_update" broadcast. The Wi-Fi lock is acquired with each new
 * player and released together with it.
 */
package fr.alnolin.mobile.asmfoot.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Debrief;
import fr.alnolin.mobile.asmfoot.ui.DebriefViewActivity;

import java.io.IOException;

public class DebriefService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "DebriefService";
    private LocalBroadcastManager localBroadcastManager;
    private MediaPlayer mediaPlayer;
    /**
     * Buffered playback position in milliseconds, derived from the buffering percentage and sent
     * as "secondary_position".
     */
    private int buffered;
    /**
     * True from prepareAsync until onPrepared; while set, notifyProgress reports zeros instead of
     * querying the player, and a pause request will not call start().
     */
    private boolean preparing;
    /**
     * Set when a seek is requested and cleared by onSeekComplete.
     */
    private boolean seeking;
    /**
     * Set by onError and cleared only by initMediaPlayer when a new debrief is loaded, so it stays
     * visible in every later broadcast.
     */
    private boolean error;
    /**
     * Set by onCompletion and cleared only by initMediaPlayer.
     */
    private boolean complete;
    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;
    private Notification notification;
    /**
     * The debrief loaded in the player, compared by id so that a repeated play request does not
     * restart playback.
     */
    private Debrief currentDebrief;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is controlled only through startService
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Creating Debrief service");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The lock is created once here, acquired in initMediaPlayer for each new player and
        // released in releaseMediaPlayer; WIFI_MODE_FULL keeps the radio active while audio
        // streams with the screen off.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "DebriefServiceWifiLock");
    }

    private void initMediaPlayer() {
        // Releasing the previous player also drops the Wi-Fi lock it held, before the lock is
        // acquired again below.
        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }

        // Flags are reset so that a newly loaded debrief does not inherit the complete or error
        // state of the previous one.
        buffered = 0;
        error = false;
        preparing = false;
        complete = false;
        seeking = false;

        mediaPlayer = new MediaPlayer();

        // Configuring
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        wifiLock.acquire();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Destroying Debrief service");
        releaseMediaPlayer();
    }

    /**
     * Returns START_NOT_STICKY if the service should be stopped or START_STICKY if it should keep
     * running
     *
     * @param intent action to attempt
     * @param flags  flags
     * @param startId id
     * @return START_NOT_STICKY or START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // A null intent is what the system passes when it restarts a sticky service, so a restart
        // with no action is not kept alive.
        if (intent == null || !intent.hasExtra("action")) {
            Log.e(TAG, "onStartCommand with no action");
            return START_NOT_STICKY;
        } else {
            String action = intent.getStringExtra("action");
            // Initialize the service
            if(action.equals("play")) {
                Log.d(TAG, "onStartCommand: PLAY");
                Debrief debrief = (Debrief) intent.getSerializableExtra("debrief");
                if (debrief == null) {
                    Log.w(TAG, "onStartCommand: PLAY but no debrief given");
                    return START_NOT_STICKY;
                }

                // For the same debrief id, only the current state is rebroadcast, so a reopened
                // screen can resync without restarting the stream.
                if (currentDebrief != null && currentDebrief.getId().equals(debrief.getId())) {
                    Log.d(TAG, "onStartCommand: already playing");
                    notifyProgress(); // notify we're playing
                } else {
                    Log.d(TAG, "onStartCommand: starting to play");
                    currentDebrief = debrief;
                    initMediaPlayer();
                    Uri mediaUri = Uri.parse(currentDebrief.getUrl());
                    try {
                        mediaPlayer.setDataSource(this, mediaUri);
                        buffered = 0;
                        // Set before prepareAsync so that the broadcast a few lines below reports
                        // zeros instead of querying a player that is not yet prepared.
                        preparing = true;
                        mediaPlayer.prepareAsync();

                        notification = createNotification();
                        // Foreground status with notification id 51 keeps the service from being
                        // killed while it plays; pause leaves the foreground and resume re-enters
                        // it with the same id.
                        startForeground(51, notification);

                        notifyProgress(); // notify we're starting to play
                    } catch (IOException ex) {
                        Log.e(TAG, "Failed to initialize mediaplayer", ex);
                        preparing = false;
                        // Nothing plays, so the player and its Wi-Fi lock go, and a retry starts anew.
                        currentDebrief = null;
                        releaseMediaPlayer();
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                }
            }

            // Play requests also reach this point; once a player exists, no later branch matches
            // "play", and START_STICKY is returned.
            if (currentDebrief == null) {
                Log.w(TAG, "onStartCommand: requesting operation on non running service action=" + action);
                return START_NOT_STICKY;
            } else if (mediaPlayer == null) {
                Log.w(TAG, "onStartCommand: requesting operation on non running service but no mediaplayer is active action=" + action);
                return START_NOT_STICKY;
            } else {
                // Pause/resume
                if (action.equals("pause")) {
                    Log.d(TAG, "onStartCommand: toggle pause");
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        notification = null;
                        // While paused, the service leaves the foreground and drops its
                        // notification, so the system may stop it.
                        stopForeground(true);
                    } else if (!preparing) {
                        // While preparing, start() is illegal; onPrepared starts playback itself.
                        mediaPlayer.start();
                        notification = createNotification();
                        startForeground(51, notification);
                    }
                    notifyProgress();
                } else if (action.equals("seek")) {
                    // The position is in milliseconds and defaults to 0; no broadcast is sent
                    // here, because onSeekComplete sends one when the seek ends.
                    int position = intent.getIntExtra("position", 0);
                    Log.d(TAG, "onStartCommand: seekTo(" + position + ")");
                    seeking = true;
                    mediaPlayer.seekTo(position);
                } else if (action.equals("stop") && (preparing || mediaPlayer == null || !mediaPlayer.isPlaying())) {
                    stopSelf();
                }
            }
        }

        // TODO check this is what we want
        return START_STICKY;
    }


	/* Implementation of MediaPlayer listeners */

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        Log.v(TAG, "onInfo(" + what + ", " + extra + ")");
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        Log.v(TAG, "Buffered " + percent + "%");
        // While preparing, the duration cannot be read, so buffering updates are ignored until
        // onPrepared.
        if (!preparing) {
            // Converts the percentage into a position, e.g. 40% of a 180000 ms track gives 72000
            // ms.
            buffered = (int) ((float) percent * (float) mediaPlayer.getDuration() / 100.0f);
            notifyProgress();
        }
    }

    /*
    * (MediaPlayer)
    * Called when the end of a media source has been reached during playback.
    * <p>When the playback reaches the end of a media source, the state of the player
    * is changed to <em>Playback Completed</em>.
    */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onCompletion");
        complete = true;
        notifyProgress();
        // Stopping the service leads to onDestroy, which releases the player and the Wi-Fi lock.
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.w(TAG, "onError(" + what + ", " + extra + ")");
        error = true;
        notifyProgress();
        stopSelf();
        // Returning false means MediaPlayer also calls onCompletion after this.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPrepared");
        preparing = false;
        // Playback starts automatically once preparation ends; this is the start that the pause
        // branch leaves out while preparing.
        mediaPlayer.start();
        notifyProgress();
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onSeekComplete");
        seeking = false;
        notifyProgress();
    }

    private Notification createNotification() {
        // Without a loaded debrief there is nothing to show, and null is returned.
        if (currentDebrief == null) {
            return null;
        }

        Intent notificationIntent = new Intent(this, DebriefViewActivity.class);
        // These flags bring an existing DebriefViewActivity to the top instead of stacking a new
        // one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("debrief", currentDebrief);
        // The cached PendingIntent would keep the first debrief's extras, so they are updated.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this)
                .setContentTitle(currentDebrief.getTitre())
                .setContentText(currentDebrief.getAnim())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .build();
    }

    /**
     * Sends the full playback state as a "play_update" local broadcast. When not preparing, the
     * player is queried, so callers need a live mediaPlayer.
     */
    private void notifyProgress() {
        Intent intent = new Intent("play_update");
        intent.putExtra("error", error);
        intent.putExtra("duration", preparing ? 0 : mediaPlayer.getDuration());
        intent.putExtra("current_position", preparing ? 0 : mediaPlayer.getCurrentPosition());
        intent.putExtra("playing", preparing ? false : mediaPlayer.isPlaying());
        intent.putExtra("secondary_position", buffered);
        intent.putExtra("preparing", preparing);
        intent.putExtra("seeking", seeking);
        intent.putExtra("complete", complete);
        localBroadcastManager.sendBroadcast(intent);
    }
}
