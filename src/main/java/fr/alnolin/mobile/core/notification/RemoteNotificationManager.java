/*
 * Stores a device's push registration id as one JSON document per id on a remote server. send
 * first GETs the existing document and builds a new body with package, version, build, screen and
 * "enabled" fields. When the document exists, it copies the stored "_rev" and "created_at"; then
 * it PUTs the body to the same URL. Both requests block the calling thread. Instances are taken
 * from the application through from().
 */
package fr.alnolin.mobile.core.notification;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.github.kevinsawicki.http.HttpRequest;

import fr.alnolin.mobile.asmfoot.AsmfootApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationManager {

    private static final String TAG = "RemoteNotificationManager";
    /**
     * 30 000 ms, used as both the connect timeout and the read timeout of each request.
     */
    private static final int TIMEOUT = 30 * 1000;
    private String applicationPackage;
    private Context context;
    private String database;
    private static final String COUCH_URL = "http://couch.maker.example/";
    
    public static RemoteNotificationManager from(Application app) {
        // Throws ClassCastException unless the application is an AsmfootApplication; otherwise
        // returns the service stored under the notification key.
        return (RemoteNotificationManager) ((AsmfootApplication) app).getApplicationService(AsmfootApplication.REMOTE_NOTIFICATION_SERVICE);
    }
    
    public RemoteNotificationManager(Context context) {
        this.context = context;
        applicationPackage = context.getPackageName();
        // split takes a regex, so the dot is escaped. Example: package "com.example.app" gives
        // appname "app" and the database path COUCH_URL + "app_devices/".
        String[] packagename = applicationPackage.split("\\.");
        String appname = packagename[packagename.length-1];
        database = COUCH_URL + appname + "_devices/";
    }
    
    private void send(String registrationId, boolean enabled) {
        final String documentURL = database+registrationId;
        // The request is not sent here; the library sends it when notFound() reads the status,
        // after the body has been built.
        HttpRequest request = HttpRequest.get(documentURL);
        request.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
        request.userAgent("AsmfootAndroid/1.0");
        request.acceptGzipEncoding().uncompress(true).acceptJson();
        try {
            final JSONObject data = new JSONObject();
            data.put("_id", registrationId);
            data.put("registration_id", registrationId);
            data.put("type", "device");
            data.put("device_type", "android");
            // UTC timestamp from dateToString, reused as created_at when no earlier value exists.
            data.put("updated_at", dateToString(new Date()));
            data.put("package", context.getPackageName());
            try {
                // If the package info cannot be read, only the two version fields are dropped and
                // the document is still sent.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                data.put("versionCode", pInfo.versionCode);
                data.put("versionName", pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "Can't read version from package manager");
            }
            data.put("manufacturer", Build.MANUFACTURER);
            data.put("model", Build.MODEL);
            data.put("brand", Build.BRAND);
            data.put("device", Build.DEVICE);
            data.put("display", Build.DISPLAY);
            data.put("product", Build.PRODUCT);

            data.put("release", Build.VERSION.RELEASE);
            data.put("sdk", Build.VERSION.SDK_INT);
            
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay(); 
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);
            data.put("width", outMetrics.widthPixels);
            data.put("height", outMetrics.heightPixels);
            data.put("density", outMetrics.density);
            data.put("densityDpi", outMetrics.densityDpi);
            
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // The stored value is added under the "uudid" field only when the preference key
            // exists.
            if(sp.contains("udid")) {
                data.put("uudid", sp.getString("udid", null));
            }
            
            data.put("enabled", enabled);
            // keep the existing revision and creation date when the document already exists
            if(request.notFound()) {
                data.put("created_at", data.get("updated_at"));
            } else {
                // Any status other than 404, including other errors, is parsed here; a body that
                // is not a JSON object throws JSONException, which is caught below, so nothing is
                // PUT.
                String body = request.body();
                Log.d(TAG, body);
                final JSONObject old = new JSONObject(body);
                if(old.has("_rev")) {
                    data.put("_rev", old.get("_rev"));
                }
                if(old.has("created_at")) {
                    data.put("created_at", old.get("created_at"));
                } else {
                    data.put("created_at", data.get("updated_at"));
                }
            }
            
            final String json = data.toString();
            final HttpRequest push = HttpRequest.put(documentURL);
            push.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
            push.userAgent("AsmfootAndroid/1.0");
            push.acceptGzipEncoding().uncompress(true).acceptJson();
            push.send(json);
            // Any status below 300 counts as success; either way the response body is only logged
            // and no result reaches the caller.
            if(push.code()<300) {
                Log.i(TAG, "Sent token to server " + push.body());
            } else {
                Log.i(TAG, "Failed to send token to server"+ push.body());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json exception while building object", e);
        } catch (HttpRequest.HttpRequestException e) {
            // HttpRequestException wraps the underlying I/O error, so only its cause is logged;
            // other runtime exceptions propagate to the caller.
            Log.e(TAG, "Failed to send regitration id", e.getCause());
        }
    }
    
    public void sendRegistrationId(String regId) {
        send(regId, true);
    }
    
    /**
     * Sends the same document with enabled false instead of deleting it.
     */
    public void sendUnregistrationId(String unregId) {
        send(unregId, false);
    }
    
    public static String dateToString(final Date d) {
        // A new formatter is built on each call, so no instance is shared between threads; the
        // output is yyyy-MM-ddTHH:mm:ss in UTC, followed by a literal Z.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(d);
    }
    
}
