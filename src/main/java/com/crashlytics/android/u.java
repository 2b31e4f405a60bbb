package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class u implements C {
    private Crashlytics b;
    private Context a;
    
    u(final Crashlytics crashlytics, final Context context) {
        super();
        this.b = crashlytics;
        this.a = context;
    }
    
    @Override
    public final Object a(final an crashReport) {
        // Unless the context is an Activity and k() returns true, the result is always true.
        return this.a instanceof Activity && this.b.k() ? Crashlytics.access$2600(this.b, this.a, crashReport.d()) : true;
    }
    
}
