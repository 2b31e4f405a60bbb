/*
 * Loads a page of photos for this device's id, continuing after the last photo of the starting
 * list when there is one. ListLoader appends each page, and an IOException yields a toast and an
 * empty page.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.AsmfootApplication;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Photo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class PhotoListLoader extends ListLoader<Photo> {

	private static final String TAG = "PhotoListLoader";
	
    private final Activity activity;
    private String udid;
    private final AsmfootClient client;
    private Long maxId;

    public PhotoListLoader(Activity activity, AsmfootClient client, List<Photo> initialList) {
        super(activity, initialList);
        this.activity = activity;
        this.udid = ((AsmfootApplication)activity.getApplication()).getUdid();
        this.client = client;
        this.maxId = null;
		// maxId is the id of the starting list's last element, e.g. ids 30, 29, 28 give 28; with a
		// missing or empty starting list it stays null and is passed to the client as null.
		if (initialList != null && !initialList.isEmpty()) {
			this.maxId = initialList.get(initialList.size() - 1).getId();
		}
    }

    protected void showError(Exception e) {
        Log.d(TAG, "Exception getting photos", e);
        ToastUtil.toastOnUiThread(activity, activity.getString(R.string.error_loading_photos));
    }

    @Override public List<Photo> loadInBackground() {
        try {
            return client.getPhotos(udid, maxId);
        } catch (IOException e) {
            showError(e);
            return Collections.emptyList();
        }
    }

}
