/*
 * Loads the full partner list from the client on a background thread. An IOException is logged,
 * shown as a toast and turned into an empty list, so the fragment still receives a result and
 * stops its progress indicator.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Partenaire;
import fr.alnolin.mobile.core.AsyncLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class PartenaireListLoader extends AsyncLoader<List<Partenaire>> {

	private static final String TAG = "PartenaireListLoader";
	
    private final Activity activity;
    private final AsmfootClient client;

    public PartenaireListLoader(Activity activity, AsmfootClient client) {
        super(activity);
        this.activity = activity;
        this.client = client;
    }

    /**
     * Goes through the toast helper with the activity because loadInBackground runs off the UI
     * thread.
     */
    protected void showError(Exception e) {
        Log.d(TAG, "Exception getting partners", e);
        ToastUtil.toastOnUiThread(activity, activity.getString(R.string.error_loading_partners));
    }

    @Override public List<Partenaire> loadInBackground() {
        try {
            return client.getPartenaires();
        } catch (IOException e) {
            showError(e);
            return Collections.emptyList();
        }
    }

}
