/*
 * Process-wide Application that starts Crashlytics, holds a name-to-service registry, sets up HTTP
 * behaviour and keeps GCM push registration in step with the "notification" preference. onCreate
 * must run first: it creates the registry, registers the API client and the notification manager,
 * applies preference defaults, and creates and stores a per-install UUID. register and unregister
 * talk to GCM directly and hand the server-side send to small AsyncTasks, so that network work
 * stays off the main thread. Preference changes received through onSharedPreferenceChanged reuse
 * the same register and unregister paths.
 */
package fr.alnolin.mobile.asmfoot;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;

import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.core.notification.RemoteNotificationManager;
import fr.alnolin.mobile.core.utils.Utils;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AsmfootApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "AsmfootApplication";

    /**
     * Registry keys under which onCreate stores the API client and the remote notification
     * manager.
     */
    public static final String ASMFOOT_SERVICE = "ASMFOOT_SERVICE";
    public static final String REMOTE_NOTIFICATION_SERVICE = "REMOTE_NOTIFICATION_SERVICE";

    /**
     * Random UUID created on first launch and kept under "udid" in the default preferences, so it
     * stays the same across launches.
     */
    private String udid;
    /**
     * Created in onCreate, so service lookups before that throw NullPointerException. A
     * ConcurrentHashMap also rejects null names and null services.
     */
    private Map<String, Object> applicationServicesByName;

    @Override
    public void onCreate() {
	// Called before super.onCreate and before everything else here, so the rest of start-up
	// already runs with Crashlytics started.
	Crashlytics.start(this);
	super.onCreate();

	applicationServicesByName = new ConcurrentHashMap<String, Object>();

	// The package lookup only feeds the version log line; if it fails, start-up carries on without
	// it.
	try {
	    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    Log.i(TAG, String.format("onCreate: Asmfoot application %s (%d)", pinfo.versionName, pinfo.versionCode));
	} catch (PackageManager.NameNotFoundException e) {
	}

	registerApplicationService(ASMFOOT_SERVICE, new AsmfootClient(this));
	registerApplicationService(REMOTE_NOTIFICATION_SERVICE, new RemoteNotificationManager(this));

	// The keep-alive property is set before the response cache is installed and before start-up
	// goes on.
	disableConnectionReuseIfNecessary();
	enableHttpResponseCache();

	// With readAgain false, the XML defaults are written only for keys not yet set, so a choice
	// the user made is never overwritten.
	PreferenceManager.setDefaultValues(this, R.xml.preference_notification, false);

	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	// Falls back to true if the key is still absent, so push registration is on by default.
	if (sharedPreferences.getBoolean("notification", true)) {
	    register();
	}

	// commit() writes synchronously, so the getString just below reads the UUID that was just
	// stored.
	if (!sharedPreferences.contains("udid")) {
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putString("udid", UUID.randomUUID().toString());
	    editor.commit();
	}
	udid = sharedPreferences.getString("udid", null);
	Log.i(TAG, "Starting Asmfoot " + udid);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	Log.i(TAG, "Shared preference change " + key);
	// Changes to any other key are only logged.
	if (key.equalsIgnoreCase("notification")) {
	    if (sharedPreferences.getBoolean("notification", true)) {
		register();
	    } else {
		unregister();
	    }
	}
    }

    /**
     * Without a stored GCM id, asks GCM for one using GCM_SENDER_ID. With one, it sends the
     * existing id to the server again in the background.
     */
    private void register() {
	String regId = GCMRegistrar.getRegistrationId(this);
	if (Utils.isStringEmpty(regId)) {
	    Log.i(TAG, "Registering for GCM notifications");
	    GCMRegistrar.register(this, AsmfootConstants.GCM_SENDER_ID);
	} else {
	    Log.i(TAG, "Already registered for GCM notifications with registration id [" + regId + "]");
	    new SendRegistrationIdAsyncTask(RemoteNotificationManager.from(this), GCMRegistrar.getRegistrationId(this)).execute();
	}
    }

    /**
     * Reads the id before unregistering from GCM, so the server can still be told which id to
     * drop. Does nothing when there is no id.
     */
    private void unregister() {
	String regId = GCMRegistrar.getRegistrationId(this);
	Log.i(TAG, "Unregistering [" + regId + "] from GCM notifications");
	if (!Utils.isStringEmpty(regId)) {
	    GCMRegistrar.unregister(this);
	    new SendUnregistrationIdAsyncTask(RemoteNotificationManager.from(this), regId).execute();
	}
    }

    /**
     * On API levels below 8, the http.keepAlive system property is set to false so HTTP
     * connections are not reused.
     */
    private void disableConnectionReuseIfNecessary() {
	// Disable HTTP connection reuse before Froyo.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
	    System.setProperty("http.keepAlive", "false");
	}
    }

    /**
     * Installs android.net.http.HttpResponseCache by reflection, using 10 * 1024 * 1024 = 10485760
     * bytes under cacheDir/http. Where the class or its install method is missing, the exception
     * is swallowed and the app runs without a response cache.
     */
    private void enableHttpResponseCache() {
	long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
	try {
	    File httpCacheDir = new File(getCacheDir(), "http");
	    Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class).invoke(null, httpCacheDir, httpCacheSize);
	} catch (Exception httpResponseCacheNotAvailable) {
	}
    }

    /**
     * Returns null for a name that was never registered; callers cast the result to the type they
     * expect.
     */
    public Object getApplicationService(String applicationServiceName) {
	return applicationServicesByName.get(applicationServiceName);
    }

    /**
     * A second registration under the same name replaces the first service.
     */
    public void registerApplicationService(String applicationServiceName, Object applicationService) {
	applicationServicesByName.put(applicationServiceName, applicationService);
    }

    /**
     * Non-static inner task, so it keeps a reference to the application while it runs.
     */
    private class SendRegistrationIdAsyncTask extends AsyncTask<Void, Void, Void> {
	private RemoteNotificationManager remoteNotificationManager;
	private String registrationId;

	public SendRegistrationIdAsyncTask(RemoteNotificationManager remoteNotificationManager, String registrationId) {
	    this.remoteNotificationManager = remoteNotificationManager;
	    this.registrationId = registrationId;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
	    remoteNotificationManager.sendRegistrationId(registrationId);
	    return null;
	}
    }

    private class SendUnregistrationIdAsyncTask extends AsyncTask<Void, Void, Void> {
	private RemoteNotificationManager remoteNotificationManager;
	private String registrationId;

	public SendUnregistrationIdAsyncTask(RemoteNotificationManager remoteNotificationManager, String registrationId) {
	    this.remoteNotificationManager = remoteNotificationManager;
	    this.registrationId = registrationId;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
	    remoteNotificationManager.sendUnregistrationId(registrationId);
	    return null;
	}
    }

    /**
     * Null until onCreate has run.
     */
    public String getUdid() {
	return udid;
    }

}
