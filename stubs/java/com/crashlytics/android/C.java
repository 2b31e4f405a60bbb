package com.crashlytics.android;

/**
 * Stand-in (see Crashlytics): decides whether a crash report may be sent.
 */
interface C {
    Object a(an crashReport);
}
