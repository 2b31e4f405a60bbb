/*
 * Shows debriefs in a list fed by a DebriefListLoader, with a footer row that fetches a further
 * page. Tapping the footer restarts the loader with the debriefs shown so far, and the loader asks
 * the client for what follows the last one. The footer's spinner is visible while that runs and is
 * hidden again in onLoadFinished. Tapping any other row opens DebriefViewActivity for that
 * debrief. The field debriefs holds the last delivered list and serves both click paths.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.madgag.android.listviews.ReflectiveHolderFactory;
import com.madgag.android.listviews.ViewHoldingListAdapter;
import com.madgag.android.listviews.ViewInflator;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Debrief;

import java.io.Serializable;
import java.util.List;

public class DebriefListFragment extends ListLoadingFragment<Debrief> {

	private static final String TAG = "DebriefListFragment";

	private AsmfootClient client;
	/**
	 * Last list delivered by the loader; row positions index into it, and it becomes the loader's
	 * starting list when more is requested.
	 */
	private List<Debrief> debriefs;
	private View footer;
	private ProgressBar loadMoreProgressBar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The client must be set before onCreateLoader passes it to a loader, so it is assigned
		// ahead of the superclass call.
		client = AsmfootClient.from(getActivity().getApplication());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set background
		view.setBackgroundResource(R.color.background_light);
		getListView().setDivider(getResources().getDrawable(R.drawable.abs__list_divider_holo_light));
		getListView().setCacheColorHint(getResources().getColor(R.color.background_light));

		// Add footer
		if (footer == null) {
			// The footer is inflated only once and kept across view recreation, then added to each
			// new ListView; its spinner marks a load-more in progress.
			footer = LayoutInflater.from(getActivity()).inflate(R.layout.load_more_list_item, null);
			loadMoreProgressBar = (ProgressBar) footer.findViewById(R.id.pb_load_more);
		}
		getListView().addFooterView(footer);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setListAdapter(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Any exception from analytics is swallowed, so tracking cannot interrupt the
			// fragment's start.
			EasyTracker.getTracker().trackView("/radio");
		} catch (Exception e) {
		}
	}

	@Override
	public void onLoadFinished(Loader<List<Debrief>> loader, List<Debrief> items) {
		debriefs = items;
		// Hiding the spinner re-enables the footer, because a footer click only restarts loading
		// while the spinner is GONE.
		if ((loadMoreProgressBar != null) && (loadMoreProgressBar.getVisibility() == View.VISIBLE)) {
			loadMoreProgressBar.setVisibility(View.GONE);
		}
		super.onLoadFinished(loader, items);
	}

	@Override
	public Loader<List<Debrief>> onCreateLoader(int id, Bundle args) {
		List<Debrief> d = null;
		// With no args, as on the first creation, d stays null and the loader fetches the first
		// page.
		if ((args != null) && (args.containsKey("debriefs"))) {
			d = (List<Debrief>) args.getSerializable("debriefs");
		}
		return new DebriefListLoader(getActivity(), client, d);
	}

	@Override
	public void onListItemClick(final ListView list, View view, int position, long id) {
		// The footer counts as a row, so it sits at count minus one; with 10 debriefs the footer
		// is position 10.
		if (position == (list.getCount() - 1)) {
			Log.d(TAG, "Footer clicked");
			Loader loader = getLoaderManager().getLoader(DEFAULT_LOADER_ID);
			// More is requested only while no load-more is in progress, so repeated taps on the
			// footer send a single request.
			if ((loader.isStarted()) && (loadMoreProgressBar != null)
					&& (loadMoreProgressBar.getVisibility() == View.GONE)) {
				// Restart loader
				Bundle args = new Bundle();
				args.putSerializable("debriefs", (Serializable) debriefs);
				getLoaderManager().restartLoader(DEFAULT_LOADER_ID, args, this);
				loadMoreProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			// Load detail in new activity
			Intent intent = new Intent(getActivity(), DebriefViewActivity.class);
			// DebriefViewActivity reads this "debrief" extra in its onCreate.
			intent.putExtra("debrief", debriefs.get(position));
			startActivity(intent);
		}
	}

	@Override
	protected ViewHoldingListAdapter<Debrief> adapterFor(List<Debrief> items) {
		// Rows alternate colours and are bound by a DebriefViewHolder, created reflectively for
		// each view inflated from debrief_list_item.
		return new AlternatingColorListAdapter<Debrief>(getResources(), items,
				ViewInflator.viewInflatorFor(getActivity(), R.layout.debrief_list_item),
				ReflectiveHolderFactory.reflectiveFactoryFor(DebriefViewHolder.class));
	}
}
