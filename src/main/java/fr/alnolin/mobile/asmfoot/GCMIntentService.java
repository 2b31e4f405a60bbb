/*
 * Handles the callbacks that GCMBaseIntentService dispatches. onRegistered hands the new
 * registration id to RemoteNotificationManager. onMessage turns a pushed message into a status bar
 * notification, and a tap on it opens whatever screen AsmfootUtils.resolveUrl picks for the
 * message's "url" extra, or MainActivity when it picks none. Unregistration and errors are only
 * logged.
 */
package fr.alnolin.mobile.asmfoot;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import fr.alnolin.mobile.core.notification.RemoteNotificationManager;

/**
 * Called by the GCM library: a new registration id goes to the device database, and a pushed
 * message ("message" text, "url" to open) becomes a notification opening that screen.
 */
public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The base class registers with GCM under this sender id and takes messages from that
        // sender.
        super(AsmfootConstants.GCM_SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Registered with registration id [" + registrationId + "]");
        // Passes the Application rather than the given context, since
        // RemoteNotificationManager.from takes an Application.
        RemoteNotificationManager.from(getApplication()).sendRegistrationId(registrationId);
    }

    /**
     * The application sends the unregistration itself, before asking GCM for it.
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Unregistered [" + registrationId + "]");
    }

    @Override
    protected void onMessage(Context context, Intent message) {
        String url = message.getStringExtra("url");
        Log.i(TAG, "Received message for [" + url + "]");
        Intent intent = AsmfootUtils.resolveUrl(context, url);
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
        }
        intent.putExtra("push", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any pending intent whose intent matches
        // this one apart from extras, and overwrites its extras with these.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Posted under tag TAG and id 0, so a new message replaces the previous notification
        // instead of adding one; auto cancel removes it once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message.getStringExtra("message"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(TAG, 0, builder.build());
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "GCM error " + errorId);
    }
}
