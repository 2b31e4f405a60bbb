/*
 * Checks, under Robolectric, what the application sets up as it starts and how MainActivity
 * chooses and changes its tab. The first test inspects the application Robolectric created: its
 * client, its default preferences, and the first service intent it queued. It then runs onCreate a
 * second time to see whether the device id survives. The second test builds MainActivity with a
 * "tab" extra, delivers a new intent through the same controller, and finally clicks the settings
 * menu item.
 */
package fr.alnolin.mobile.asmfoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.ui.ClassementListFragment;
import fr.alnolin.mobile.asmfoot.ui.PreferenceActivity;
import fr.alnolin.mobile.asmfoot.ui.ReporterGridFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void applicationStartsItsServicesAndDeviceIdentity() {
        AsmfootApplication app = (AsmfootApplication) RuntimeEnvironment.getApplication();
        assertTrue(AsmfootClient.from(app) != null);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The fallback is false, so this passes only if startup itself stored true under
        // "notification".
        assertTrue(preferences.getBoolean("notification", false));
        // getNextStartedService removes the intent it returns from the shadow's queue, so this
        // reads the first service the app started.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName() + ".GCMIntentService", registration.getComponent().getClassName());
        assertFalse(registration.getStringExtra("registration_id").isEmpty());

        // The id must already be in the default preferences, and a second onCreate must hand back
        // the same value rather than create a new one.
        String udid = app.getUdid();
        assertEquals(udid, preferences.getString("udid", null));
        app.onCreate();
        assertEquals(udid, app.getUdid());
    }

    @Test
    public void opensTheTabNamedByTheIntentAndByANewIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 5);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Eight tabs are expected, and the "tab" extra of 5 selects the sixth.
        assertEquals(8, activity.getSupportActionBar().getTabCount());
        assertEquals(5, activity.getSupportActionBar().getSelectedNavigationIndex());
        // Fragment commits are deferred, so without this findFragmentById could still return no
        // fragment or the one shown before.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ReporterGridFragment);

        // newIntent sends the intent to the running activity instead of building a new one, and
        // tab 2 must replace the shown fragment.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("tab", 2));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ClassementListFragment);

        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(PreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
