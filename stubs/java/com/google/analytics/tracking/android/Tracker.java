package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in (see EasyTracker): logs views and events, sends nothing.
 */
public class Tracker {

    public void trackView(String path) {
        Log.d(EasyTracker.TAG, "trackView " + path);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Log.d(EasyTracker.TAG, "trackEvent " + category + " " + action + " " + label + " " + value);
    }
}
