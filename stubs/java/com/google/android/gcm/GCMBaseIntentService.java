/*
 * Dispatches GCM receive and registration intents to the subclass callbacks, updating the stored
 * registration id first.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService (see GCMRegistrar): turns
 * registration, unregistration and message intents into the app's callbacks, keeping the
 * registration id up to date first.
 */
public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender ids are ignored in this stub; the library's service keeps them.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (GCMRegistrar.INTENT_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (GCMRegistrar.INTENT_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
                onError(this, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
            } else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
                String regId = GCMRegistrar.getRegistrationId(this);
                GCMRegistrar.setRegistrationId(this, "");
                onUnregistered(this, regId);
            } else {
                String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
                GCMRegistrar.setRegistrationId(this, regId);
                onRegistered(this, regId);
            }
        }
    }
}
