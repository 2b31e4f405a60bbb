package com.crashlytics.android;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

final class s extends AsyncTask {
    private Crashlytics d;
    private Context a;
    private float b;
    private File c;
    
    s(final Crashlytics crashlytics, final Context context, final float threshold, final File file) {
        super();
        this.d = crashlytics;
        this.a = context;
        this.b = threshold;
        this.c = file;
    }
    
    /**
     * The file is deleted only if the call above returns normally.
     */
    @Override
    protected final Object doInBackground(final Object[] params) {
        Crashlytics.access$2500(this.d, this.a, this.b);
        this.c.delete();
        return null;
    }
    
    /**
     * Runs on the UI thread before doInBackground starts.
     */
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.d.j.g();
    }
    
}
