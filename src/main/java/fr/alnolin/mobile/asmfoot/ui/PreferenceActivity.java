/*
 * Settings screen that loads notification preferences from XML, opens two web pages from
 * preference clicks and shows the installed version. The application object is registered for
 * preference changes in onCreate and unregistered in onDestroy, so the application class must
 * implement OnSharedPreferenceChangeListener. Analytics tracking brackets onStart and onStop, with
 * tracker errors ignored.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import fr.alnolin.mobile.asmfoot.MainActivity;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.core.ui.WebActivity;

public class PreferenceActivity extends SherlockPreferenceActivity  {
    private static final String TAG = "PreferenceActivity";

    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.preference_notification);
        // The keys "terms" and "team" must exist in the XML just loaded; findPreference returns
        // null for a missing key and this chained call would then throw.
        findPreference("terms").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent termsIntent = new Intent(PreferenceActivity.this, WebActivity.class);
                // WebActivity receives the page address in the "URL" extra; returning true marks
                // the click as handled.
                termsIntent.putExtra("URL", "http://www.club.example/api/v1/cgu.html");
                startActivity(termsIntent);
                return true;
            }
        });
        findPreference("team").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent staffIntent = new Intent(PreferenceActivity.this, WebActivity.class);
                staffIntent.putExtra("URL", "http://www.club.example/api/v1/staff.html");
                startActivity(staffIntent);
                return true;
            }
        });        
        // the application listens for preference changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener)getApplication());
        // show version

        versionText = (TextView)findViewById(R.id.tv_preference_version);
        PackageManager packageManager = this.getPackageManager();
        // If the package lookup fails, the exception is dropped and the text view keeps whatever
        // text its layout gave it.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            // Version name followed by version code in parentheses, so versionName 1.2 and
            // versionCode 5 end as "1.2 (5)" after the prefix.
            versionText.setText(String.format("Asmfoot %s (%d)", packageInfo.versionName, packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent homeIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and finishes
                // the screens above it instead of stacking a new instance.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(homeIntent);
                retValue = true;
                break;
            
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected void onStart() {
        try {
            // Tracker failures are swallowed so analytics cannot break the lifecycle;
            // super.onStart runs either way.
            EasyTracker.getInstance().activityStart(this);
        } catch (Exception e) {
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            EasyTracker.getInstance().activityStop(this);
        } catch (Exception e) {
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener)getApplication());
    }
    
}
