/*
 * Background loader that fetches the article selection from the client; on an IOException it logs
 * the error, shows an error toast and returns an empty list.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Article;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.core.AsyncLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SelectionListLoader extends AsyncLoader<List<Article>> {

    private static final String TAG = "SLL";
    private final Activity activity;
    private final AsmfootClient client;

    public SelectionListLoader(Activity activity, AsmfootClient client) {
        super(activity);
        this.activity = activity;
        this.client = client;
    }

    /**
     * Called from loadInBackground, off the UI thread, so the toast goes through ToastUtil, which
     * posts it with runOnUiThread.
     */
    protected void showError(Exception e) {
        Log.d(TAG, "Exception getting selection", e);
        ToastUtil.toastOnUiThread(activity, activity.getString(R.string.error_loading_breves)); 
    }

    @Override
    public List<Article> loadInBackground() {
        List<Article> selection;
        try {
            selection = client.getSelection();
        } catch (IOException e) {
            showError(e);
            // After a failure the caller gets an empty, immutable list.
            selection=Collections.emptyList();
        }
        return selection;
    }
    
}
