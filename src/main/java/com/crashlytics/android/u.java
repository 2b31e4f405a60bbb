/*
 * Callback for C whose a() returns true unless the stored context is an Activity and the
 * Crashlytics instance's k() is true; only then does it return Crashlytics.access$2600 applied to
 * the report's d() value.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class u implements C {
    private Crashlytics crashlytics;
    private Context context;
    
    u(final Crashlytics crashlytics, final Context context) {
        super();
        this.crashlytics = crashlytics;
        this.context = context;
    }
    
    @Override
    public final Object a(final an crashReport) {
        return this.context instanceof Activity && this.crashlytics.k() ? Crashlytics.access$2600(this.crashlytics, this.context, crashReport.d()) : true;
    }
    
}
