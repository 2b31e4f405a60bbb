/*
 * Fetches the list of match results in the background through the client. On an IOException it
 * logs the error, shows a toast on the UI thread and returns an empty list, so callers always
 * receive a list rather than null.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Result;
import fr.alnolin.mobile.core.AsyncLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ResultListLoader extends AsyncLoader<List<Result>> {
    private final Activity activity;
    private static final String TAG = "RLL";
    private final AsmfootClient client;

    public ResultListLoader(Activity activity, AsmfootClient client) {
        super(activity);
        this.activity = activity;
        this.client = client;
    }

    protected void showError(Exception e) {
        Log.d(TAG, "Exception getting results", e);
        // The toast is posted to the UI thread because this runs from the background load.
        ToastUtil.toastOnUiThread(activity, activity.getString(R.string.error_loading_result));
    }

    public List<Result> loadInBackground() {
        try {
            return client.getResults();
        }
        catch (IOException e) {
            showError(e);
        }
        // Reached only after a failure; the empty list lets the result list show no rows instead
        // of handling null.
        return Collections.emptyList();
    }
}
