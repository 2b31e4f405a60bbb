/*
 * Settings screen built from a preference XML resource, with entries keyed "terms" and "team" that
 * each open a web page in WebActivity. The Application object listens for shared preference
 * changes from onActivityCreated until onDestroy. Each start reports a "/settings" view to
 * analytics.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.core.ui.WebActivity;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "SettingsFragment";
    @SuppressWarnings("unused")
    private TextView versionText;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_notification);
        // findPreference returns null when the resource lacks the key, so both keys must exist in
        // the XML. Returning true marks the click as handled.
        findPreference("terms").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent termsIntent = new Intent(getActivity(), WebActivity.class);
                // The page address reaches WebActivity as the extra named "URL".
                termsIntent.putExtra("URL", "http://www.club.example/api/v1/cgu.html");
                startActivity(termsIntent);
                return true;
            }
        });
        findPreference("team").setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent staffIntent = new Intent(getActivity(), WebActivity.class);
                staffIntent.putExtra("URL", "http://www.club.example/api/v1/staff.html");
                startActivity(staffIntent);
                return true;
            }
        }); 
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException unless the Application implements
        // OnSharedPreferenceChangeListener. onDestroy unregisters the same Application instance,
        // so registration and removal match.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) getActivity().getApplication());
    }
    
    @Override
    public void onStart()  {
        try {
            // Any exception from the analytics call is caught and ignored, so onStart still
            // reaches super.onStart().
            EasyTracker.getTracker().trackView("/settings");
        } catch(Exception e) {
        }
        super.onStart();
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) getActivity().getApplication());
    }
    
    

}
