/*
 * Loads a single Joueur by id off the UI thread through AsmfootClient. An IOException is logged
 * and reported by a toast, and the result is then null, so whatever receives it must handle null.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Joueur;
import fr.alnolin.mobile.core.AsyncLoader;

import java.io.IOException;

public class JoueurLoader extends AsyncLoader<Joueur> {

	private static final String TAG = "JoueurLoader";

	private final Activity activity;
	private final AsmfootClient client;
	private final String id;

	public JoueurLoader(Activity activity, AsmfootClient client, String id) {
		super(activity);
		this.activity = activity;
		this.client = client;
		this.id = id;
	}

	protected void showError(Exception e) {
		Log.d(TAG, "Exception getting players", e);
		ToastUtil.toastOnUiThread(activity, activity.getString(R.string.error_loading_joueur));
	}

	@Override
	public Joueur loadInBackground() {
		Joueur joueur;
		try {
			joueur = client.getJoueur(id);
		} catch (IOException e) {
			showError(e);
			joueur = null;
		}
		return joueur;
	}
}
