/*
 * Loads a single Article on a background thread by asking AsmfootClient for the given type and id.
 * If the client throws IOException, the error is logged, a toast is shown and the loader delivers
 * null instead of an article.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Article;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.core.AsyncLoader;

import java.io.IOException;

public class ArticleLoader extends AsyncLoader<Article> {

	private final Activity activity;
	private final AsmfootClient client;
	private final String type;
	private final String id;
	private static final String TAG = "ArticleLoader";
	
	public ArticleLoader(Activity activity, AsmfootClient client, String type, String id) {
		super(activity);
		this.activity = activity;
		this.client = client;
		this.type = type;
		this.id = id;
	}

	/**
	 * Runs inside loadInBackground, off the main thread, so the message goes through
	 * ToastUtil.toastOnUiThread using the activity kept for that purpose.
	 */
	protected void showError(Exception e) {
		Log.d(TAG, "Exception getting article", e);
		ToastUtil
				.toastOnUiThread(activity, activity.getString(R.string.error_loading_breves));
	}

	@Override
	public Article loadInBackground() {
		Article a = null;
		try {
			a = client.getArticle(type, id);
		} catch (IOException e) {
			showError(e);
		}
		return a;
	}

}
