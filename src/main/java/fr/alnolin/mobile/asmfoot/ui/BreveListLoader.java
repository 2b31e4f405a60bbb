/*
 * Fetches a page of brèves from AsmfootClient on a background thread. It is built with the list
 * already shown: its last article's id becomes maxId, which is passed to getBreves. A failed
 * request is reported with a toast and yields an empty list instead of null.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Article;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class BreveListLoader extends ListLoader<Article> {

	private final Activity activity;
	private final AsmfootClient client;
	private static final String TAG = "BreveListLoader";
	/**
	 * Null when no list, or an empty one, was given; getBreves then receives null.
	 */
	private Long maxId;

	public BreveListLoader(Activity activity, AsmfootClient client,
			List<Article> list) {
		super(activity, list);
		this.activity = activity;
		this.client = client;
		maxId = null;
		if (list != null && !list.isEmpty()) {
			// For a list whose last article has id 1234, the request is getBreves(1234).
			maxId = list.get(list.size() - 1).getId();
		}
	}

	protected void showError(Exception e) {
		Log.d(TAG, "Exception getting brèves", e);
		ToastUtil
				.toastOnUiThread(activity, activity.getString(R.string.error_loading_breves));
	}

	@Override
	public List<Article> loadInBackground() {
		List<Article> list = null;
		try {
			list = client.getBreves(maxId);
		} catch (IOException e) {
			showError(e);
			// An empty list keeps the fragment's adapter code away from a null result.
			list = Collections.emptyList();
		}
		return list;
	}

}
