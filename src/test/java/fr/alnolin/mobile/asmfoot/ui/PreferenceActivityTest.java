/*
 * Opens the settings screen and checks the version label it shows. For the "terms" and "team"
 * preferences it calls each click listener, expects a WebActivity to start, then builds that
 * activity from the intent and reads the URL its first content view loaded.
 */
package fr.alnolin.mobile.asmfoot.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.TextView;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.core.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    @Test
    public void showsTheVersionAndOpensTheTermsAndTeamPages() {
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The label combines the app name with the version name and, in parentheses, the version
        // code.
        assertEquals("Asmfoot 1.0 (1)", ((TextView) activity.findViewById(R.id.tv_preference_version)).getText().toString());

        String[] keys = { "terms", "team" };
        String[] pages = { "http://www.club.example/api/v1/cgu.html", "http://www.club.example/api/v1/staff.html" };
        for (int i = 0; i < keys.length; i++) {
            Preference preference = activity.findPreference(keys[i]);
            // The listener is called directly, so the test does not depend on the preference's row
            // being on screen.
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            // The WebActivity's page is taken as the first child of its content view.
            WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
        }
    }
}
