package com.crashlytics.android;

/**
 * Stand-in (see Crashlytics): the store of pending reports, which keeps none.
 */
final class ag {

    void g() {
    }
}
