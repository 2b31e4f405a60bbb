/*
 * Runs push registration and incoming push messages through GCMIntentService inside Robolectric.
 * Each test feeds the intents the app queued to a freshly built service with runGcm. It then
 * polls, with ClubSite.waitFor, either the device document read over HTTP or the state of the
 * notification manager. The ClubSite rule serves the HTTP endpoints the app calls during these
 * tests. The first test relies on the order of writes to the device document: registration first,
 * then the test's own write, then the one caused by the settings switch.
 */
package fr.alnolin.mobile.asmfoot;

import static fr.alnolin.mobile.asmfoot.ClubSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gcm.GCMRegistrar;

import fr.alnolin.mobile.asmfoot.ui.PreferenceActivity;
import fr.alnolin.mobile.asmfoot.ui.ResourcePagerActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration against the stand-in device database, the settings switch, pushed messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public ClubSite site = new ClubSite();

    /**
     * Robolectric's application for the current test, read once for each test instance.
     */
    private final AsmfootApplication app = (AsmfootApplication) RuntimeEnvironment.getApplication();

    /** Hands an intent the app gave the GCM library to the app's GCMIntentService, as the device would. */
    private static void runGcm(Intent intent) {
        // Builds a new service for every intent and starts it with flags 0 and start id 1, so no
        // state carries over between calls except what the app itself stores.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Returns the device document stored under the registration id, or null while none exists,
     * which lets waitFor poll until registration has been written.
     */
    private static JSONObject device(String id) {
        HttpRequest request = HttpRequest.get("http://couch.maker.example/asmfoot_devices/" + id);
        try {
            return request.notFound() ? null : new JSONObject(request.body());
        } catch (JSONException e) {
            // A body that is not JSON fails the test at once instead of being treated as a missing
            // document.
            throw new AssertionError(e);
        }
    }

    @Test
    public void registrationReachesTheDeviceDatabaseAndTheSwitchTurnsItOffAndOn() throws Exception {
        // Startup queued a registration intent whose "registration_id" extra becomes the key of
        // the device document.
        Intent registration = shadowOf(app).getNextStartedService();
        String id = registration.getStringExtra("registration_id");
        runGcm(registration);
        waitFor(() -> device(id) != null);
        JSONObject document = device(id);
        assertTrue(document.getBoolean("enabled"));
        assertEquals("android", document.getString("device_type"));
        assertEquals(app.getUdid(), document.getString("uudid"));
        assertEquals(id, GCMRegistrar.getRegistrationId(app));

        // Adds a field the app does not write and saves the document, so a later check can show
        // that the app's update kept fields it did not set.
        document.put("created_at", "2020-01-01T00:00:00Z");
        // The response to the write carries the new revision, which is compared after the switch
        // is turned off.
        String rev = new JSONObject(HttpRequest.put("http://couch.maker.example/asmfoot_devices/" + id).send(document.toString()).body()).getString("rev");
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        CheckBoxPreference notification = (CheckBoxPreference) settings.findPreference("notification");
        // Unchecking the preference must mark the document disabled and queue an unregistration
        // intent for the service.
        notification.setChecked(false);
        waitFor(() -> !device(id).optBoolean("enabled"));
        assertEquals("2020-01-01T00:00:00Z", device(id).getString("created_at"));
        // Revision 1 came from registration and revision 2 from the test's write, so a prefix of
        // "3-" shows that exactly one more write followed.
        assertTrue(device(id).getString("_rev").startsWith("3-"));
        assertFalse(rev.equals(device(id).getString("_rev")));
        // Running the queued unregistration intent must clear the id the GCM library keeps.
        runGcm(shadowOf(app).getNextStartedService());
        waitFor(() -> GCMRegistrar.getRegistrationId(app).isEmpty());

        notification.setChecked(true);
        // Checking the preference again must queue a new registration intent.
        assertTrue(shadowOf(app).getNextStartedService().hasExtra("registration_id"));
    }

    @Test
    public void aPushedMessageNotifiesAndOpensItsScreen() {
        // An intent with the receive action, addressed to the service by class name, is handled as
        // an incoming push message.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(app, GCMIntentService.class.getName());
        runGcm(message.putExtra("url", "http://www.club-site.example/breve-42-titre.html").putExtra("message", "Nouvelle brève"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is polled for rather than checked at once.
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Nouvelle brève", shadowOf(notification).getContentText());
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, which is
        // the intent a tap would start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ResourcePagerActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("push", false));
    }
}
