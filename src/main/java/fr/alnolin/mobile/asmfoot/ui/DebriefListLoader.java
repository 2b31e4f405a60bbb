/*
 * Loads one page of debriefs off the UI thread through AsmfootClient. A given non-empty list makes
 * the page start after its last debrief; a null or empty list starts from the beginning. An
 * IOException is logged, reported by a toast, and turned into an empty list.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Debrief;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class DebriefListLoader extends ListLoader<Debrief> {

	private static final String TAG = "DebriefListLoader";

	private final Activity activity;
	private final AsmfootClient client;
	/**
	 * Stays null for a first page, and client.getDebriefs then receives null.
	 */
	private Long maxId;

	public DebriefListLoader(Activity activity, AsmfootClient client, List<Debrief> debriefs) {
		super(activity, debriefs);
		this.activity = activity;
		this.client = client;
		// Given the list shown, the next page starts after its last debrief.
		if (debriefs != null && !debriefs.isEmpty()) {
			maxId = debriefs.get(debriefs.size() - 1).getId();
		}
	}

	protected void showError(Exception e) {
		Log.d(TAG, "Exception getting debriefs", e);
		ToastUtil.toastOnUiThread(activity, activity.getString(R.string.error_loading_debrief));
	}

	@Override
	public List<Debrief> loadInBackground() {
		List<Debrief> debriefs;
		try {
			debriefs = client.getDebriefs(maxId);
		} catch (IOException e) {
			showError(e);
			debriefs = Collections.emptyList();
		}
		return debriefs;
	}
}
