package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK (a crash-report service that can't be had here). It holds the
 * entry point the app calls and the package members that p, s and u use; it reports nothing.
 */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    final ag j = new ag();

    public static void start(Context context) {
        Log.i(TAG, "Crash reporting stand-in: nothing is reported for " + context.getPackageName());
    }

    /**
     * Whether a report needs the user's consent first; the stand-in asks for none.
     */
    boolean k() {
        return false;
    }

    static void access$2500(Crashlytics crashlytics, Context context, float threshold) {
        Log.d(TAG, "Not sending stored reports");
    }

    static boolean access$2600(Crashlytics crashlytics, Context context, String report) {
        return true;
    }
}
