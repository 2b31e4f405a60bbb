/*
 * Drives the debrief player screen and its playback service together through ShadowMediaPlayer and
 * the main looper. open builds the activity for a Debrief made from JSON and registers a media
 * file whose preparation takes 500 ms. host plays the role of the system: it passes every service
 * intent the activity started to a DebriefService, building a new service when none exists or when
 * the last one stopped itself. It then advances the looper clock, which moves preparation and
 * playback forward. The tests read the play/pause icon and the elapsed and remaining times from
 * the screen, and read from the shadow whether the service stopped itself.
 */
package fr.alnolin.mobile.asmfoot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Debrief;
import fr.alnolin.mobile.asmfoot.services.DebriefService;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The radio player: DebriefViewActivity drives DebriefService, whose play_update broadcasts drive the screen. */
@RunWith(RobolectricTestRunner.class)
public class DebriefPlayerTest {

    /**
     * The activity under test. Each open replaces it, so a later open starts from a new screen.
     */
    private ActivityController<DebriefViewActivity> controller;
    /**
     * Survives a new open while the service has not stopped itself, so a second debrief plays on
     * the service already running.
     */
    private ServiceController<DebriefService> service;
    /**
     * Grows by one for every start command, as the system numbers start requests.
     */
    private int startId;

    private static String url(int id) {
        return "http://www.club-site.example/radio/" + id + ".mp3";
    }

    private static DataSource media(int id) {
        // The data source key under which ShadowMediaPlayer finds the media info or exception
        // registered for debrief id.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url(id)));
    }

    private void open(int duration) {
        open(1, duration);
    }

    private void open(int id, int duration) {
        // The player fails on a call its state forbids, as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The second argument is the preparation delay in ms, which is why the tests idle for 500
        // ms before playback shows.
        ShadowMediaPlayer.addMediaInfo(media(id), new ShadowMediaPlayer.MediaInfo(duration, 500));
        // Gson fills the Debrief from JSON, so the id, title and url match the media registered
        // above.
        Debrief debrief = new Gson().fromJson("{\"id\":" + id + ",\"titre\":\"Debrief\",\"url\":\"" + url(id) + "\"}", Debrief.class);
        controller = Robolectric.buildActivity(DebriefViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DebriefViewActivity.class).putExtra("debrief", debrief)).setup();
        // Delivers the start request the screen makes when it opens, without advancing the clock.
        host(0);
    }

    private void host(long millis) {
        // Empties the queue of started services. getNextStartedService returns null once the queue
        // is empty.
        for (Intent intent; (intent = shadowOf(controller.get()).getNextStartedService()) != null; ) {
            if (service == null || stopped()) {
                if (service != null) {
                    // The old service is destroyed before the new one is built, so only one
                    // service is alive at a time.
                    service.destroy();
                }
                service = Robolectric.buildService(DebriefService.class).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // idleFor with 0 runs only the tasks already due. A longer time also lets preparation
        // finish and playback move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean stopped() {
        return shadowOf(service.get()).isStoppedBySelf();
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        return (V) controller.get().findViewById(id);
    }

    private void click(long millis) {
        view(R.id.b_debrief_play_pause).performClick();
        host(millis);
    }

    private int icon() {
        // getCreatedFromResId gives the drawable resource the button background was loaded from,
        // which tells the play icon from the pause icon.
        return shadowOf(view(R.id.b_debrief_play_pause).getBackground()).getCreatedFromResId();
    }

    private void assertScreen(int icon, String elapsed, String remaining) {
        assertEquals(View.VISIBLE, view(R.id.b_debrief_play_pause).getVisibility());
        assertEquals(View.GONE, view(R.id.pb_debrief_loading).getVisibility());
        assertEquals(icon, icon());
        assertEquals(elapsed, ((TextView) view(R.id.tv_debrief_elapsed_time)).getText().toString());
        assertEquals(remaining, ((TextView) view(R.id.tv_debrief_remaining_time)).getText().toString());
    }

    @Test
    public void resumePlaysTheDebriefThenPauseAndSeekDriveThePlayer() {
        // While the media prepares, the loading indicator takes the place of the play/pause
        // button.
        open(180000);
        assertEquals(View.GONE, view(R.id.b_debrief_play_pause).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.pb_debrief_loading).getVisibility());
        host(500);
        // Playback starts once preparation is done. The remaining 180000 ms show as "-03:00".
        assertScreen(R.drawable.ic_button_pause, "00:00", "-03:00");

        click(0);
        assertEquals(R.drawable.ic_button_play, icon());
        SeekBar seekBar = view(R.id.sb_debrief_seek);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // Dragging to 60000 ms splits the 3 minutes into "01:00" elapsed and "-02:00" remaining,
        // and the new position holds while paused.
        listener.onProgressChanged(seekBar, 60000, true);
        listener.onStopTrackingTouch(seekBar);
        host(0);
        assertScreen(R.drawable.ic_button_play, "01:00", "-02:00");

        click(0);
        assertScreen(R.drawable.ic_button_pause, "01:00", "-02:00");
        // Five seconds of play from 60000 ms, then a pause, leave the position at 65000 ms, shown
        // as "01:05".
        host(5000);
        click(0);
        // A touch that does not move the thumb leaves playback where it is.
        listener.onStartTrackingTouch(seekBar);
        listener.onStopTrackingTouch(seekBar);
        host(0);
        assertEquals("01:05", ((TextView) view(R.id.tv_debrief_elapsed_time)).getText().toString());

        click(0);
        controller.pause().stop().destroy();
        host(0);
        // Playback was resumed before the screen closed, so the service must keep running after
        // the activity is destroyed.
        assertFalse(stopped());
    }

    @Test
    public void aPauseWhilePreparingWaitsAndTheNotificationOpensTheDebriefPlaying() {
        open(180000);
        // The pause request reaches the service before the 500 ms preparation ends, and the screen
        // still shows the pause icon once preparation is done.
        controller.get().startService(new Intent(controller.get(), DebriefService.class).putExtra("action", "pause"));
        host(500);
        assertScreen(R.drawable.ic_button_pause, "00:00", "-03:00");
        controller.pause().stop().destroy();

        // The service is still running and has not stopped itself, so host reuses it for debrief
        // 2.
        open(2, 120000);
        host(500);
        assertScreen(R.drawable.ic_button_pause, "00:00", "-02:00");
        // The content intent of the service's foreground notification must name the debrief
        // playing now, not the first one.
        Intent tap = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(Long.valueOf(2), ((Debrief) tap.getSerializableExtra("debrief")).getId());
    }

    @Test
    public void anUnreachableDebriefStopsTheServiceAndCanBeTriedAgain() {
        // Preparing this source throws an IOException, which must make the service stop itself.
        ShadowMediaPlayer.addException(media(3), new IOException("unreachable"));
        open(3, 60000);
        assertTrue(stopped());

        // Clears the registered exception together with all other static media state, so the media
        // info has to be registered again.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(media(3), new ShadowMediaPlayer.MediaInfo(60000, 500));
        // Pausing and resuming the activity makes it start the service again. Because the old
        // service stopped itself, host builds a new one.
        controller.pause().resume();
        host(500);
        assertScreen(R.drawable.ic_button_pause, "00:00", "-01:00");
    }

    @Test
    public void completionResetsTheScreenAndStopEndsThePausedService() {
        open(65000);
        // 500 ms of preparation plus 65000 ms of playback reach the end of the media.
        host(65500);
        // On completion the elapsed time goes back to zero, the remaining time shows the full
        // 65000 ms, and the icon turns back to play.
        assertScreen(R.drawable.ic_button_play, "00:00", "-01:05");
        assertTrue(stopped());

        // The service stopped at completion, so this tap runs on a newly built service.
        click(500);
        assertScreen(R.drawable.ic_button_pause, "00:00", "-01:05");
        click(0);
        controller.pause().stop().destroy();
        host(0);
        // Unlike in the first test, the service was paused when the screen closed, so it must stop
        // itself.
        assertTrue(stopped());
    }
}
