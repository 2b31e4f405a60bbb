/*
 * Fetches the full player list off the UI thread through AsmfootClient and returns the raw list as
 * it comes. JoueurListFragment shows that list as players and section headers. An IOException is
 * logged, reported by a toast, and turned into an empty list.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.core.AsyncLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class JoueurListLoader extends AsyncLoader {

	private static final String TAG = "JLL";

	private final Activity activity;
	private final AsmfootClient client;

	public JoueurListLoader(Activity activity, AsmfootClient client) {
		super(activity);
		this.activity = activity;
		this.client = client;
	}

	protected void showError(Exception e) {
		Log.d(TAG, "Exception getting players", e);
		ToastUtil.toastOnUiThread(activity, activity.getString(R.string.error_loading_joueur));
	}

	@Override
	public List loadInBackground() {
		List joueurs;
		try {
			joueurs = client.getJoueurs();
		} catch (IOException e) {
			showError(e);
			joueurs = Collections.emptyList();
		}
		return joueurs;
	}
}
