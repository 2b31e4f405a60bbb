/*
 * Background task that calls g() on the Crashlytics instance's j field on the UI thread, then
 * calls the static Crashlytics.access$2500 with the stored context and threshold off the main
 * thread, and deletes the stored file after that call returns.
 */
package com.crashlytics.android;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

final class s extends AsyncTask {
    private Crashlytics crashlytics;
    private Context context;
    private float threshold;
    private File file;
    
    s(final Crashlytics crashlytics, final Context context, final float threshold, final File file) {
        super();
        this.crashlytics = crashlytics;
        this.context = context;
        this.threshold = threshold;
        this.file = file;
    }
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        Crashlytics.access$2500(this.crashlytics, this.context, this.threshold);
        this.file.delete();
        return null;
    }
    
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.crashlytics.j.g();
    }
    
}
