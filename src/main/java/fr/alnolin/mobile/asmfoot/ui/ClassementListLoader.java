/*
 * Loads the full league table from AsmfootClient on a background thread. On IOException it logs
 * the error, shows a toast and delivers an empty list, so the fragment always receives a non-null
 * list.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Classement;
import fr.alnolin.mobile.core.AsyncLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ClassementListLoader extends AsyncLoader<List<Classement>> {

	private final Activity activity;
	private final AsmfootClient client;
	private static final String TAG = "CLL";

	public ClassementListLoader(Activity activity, AsmfootClient client) {
		super(activity);
		this.activity = activity;
		this.client = client;
	}

	/**
	 * Called from loadInBackground, so the toast is posted through ToastUtil.toastOnUiThread with
	 * the stored activity.
	 */
	protected void showError(Exception e) {
		Log.d(TAG, "Exception getting classement", e);
		ToastUtil
				.toastOnUiThread(activity, activity.getString(R.string.error_loading_classement));
	}

	@Override
	public List<Classement> loadInBackground() {
		List<Classement> result = null;
		try {
			result = client.getClassement();
		} catch (IOException e) {
			showError(e);
			// An empty list leaves the table blank instead of passing null to adapterFor.
			result = Collections.emptyList();
		}
		return result;
	}

}
