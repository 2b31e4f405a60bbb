/*
 * Lists match results, loaded through ResultListLoader by the ListLoadingFragment base class. Each
 * load stores the results and a parallel list holding only the resources attached to them. The
 * first load that follows an empty state also scrolls near the first result still lacking a score.
 * Tapping a result that has a resource opens ResourcePagerActivity over that resource list. Rows
 * without a resource are disabled by the adapter.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.madgag.android.listviews.ReflectiveHolderFactory;
import com.madgag.android.listviews.ViewCreator;
import com.madgag.android.listviews.ViewHolderFactory;
import com.madgag.android.listviews.ViewHoldingListAdapter;
import com.madgag.android.listviews.ViewInflator;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Resource;
import fr.alnolin.mobile.asmfoot.core.Result;
import fr.alnolin.mobile.core.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultListFragment extends ListLoadingFragment<Result> {

    private AsmfootClient client;
    private List<Result> results;
    private List<Resource> resources;

    public ResultListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before the base call so onCreateLoader finds the client set if loading starts
        // during that call.
        client = AsmfootClient.from(getActivity().getApplication());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.background_light);
        getListView().setDivider(getResources().getDrawable(R.drawable.abs__list_divider_holo_light));
        getListView().setCacheColorHint(getResources().getColor(R.color.background_light));
    }

    @Override
    public void onLoadFinished(Loader<List<Result>> loader, List<Result> items) {
        // Computed before results is replaced, so it is true on the first load or after an empty
        // one.
        boolean wasEmpty = results == null || results.isEmpty();
        int firstItemWithoutScore = -1;
        this.results = items;
        this.resources = new ArrayList<Resource>();
        for (Result result : results) {
            // Finds the first result missing either the home or the away score; indexOf returns
            // its list position.
            if (firstItemWithoutScore == -1 &&
                    (Utils.isStringEmpty(result.getScoreHome()) || Utils.isStringEmpty(result.getScoreAway()))) {
                firstItemWithoutScore = items.indexOf(result);
            }
            
            // Results without a resource are left out, so indexes in resources differ from list
            // positions.
            if (result.getResource() != null) {
                this.resources.add(result.getResource());
            }
        }

        super.onLoadFinished(loader, items);

        // On first load, set list to display the first result without score
        if (getListView() != null && wasEmpty && firstItemWithoutScore != -1 && firstItemWithoutScore - 3 > 0) {
            getListView().setSelection(firstItemWithoutScore - 3);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Result selected = results.get(position);
        if (selected.getResource() != null) {
            Intent intent = new Intent(getActivity(), ResourcePagerActivity.class);
            intent.putExtra("resources", (Serializable) resources);
            // The position sent is the index in the filtered resources list, not the tapped row.
            // With one resource-less result before it, row 5 maps to index 4.
            intent.putExtra("position", resources.indexOf(selected.getResource()));
            startActivity(intent);
        }
    }

    @Override
    public Loader<List<Result>> onCreateLoader(int id, Bundle args) {
        return new ResultListLoader(getActivity(), client);
    }

    @Override
    protected ViewHoldingListAdapter<Result> adapterFor(List<Result> list) {
        return new ResultViewHoldingListAdapter(getResources(), list, ViewInflator.viewInflatorFor(getActivity(), R.layout.result_list_item), ReflectiveHolderFactory.reflectiveFactoryFor(ResultViewHolder.class));
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            EasyTracker.getTracker().trackView("/resultats");
        } catch (Exception ex) {
            // Ignore
        }
    }

    private static class ResultViewHoldingListAdapter extends AlternatingColorListAdapter<Result> {
        private ResultViewHoldingListAdapter(Resources resources, List<Result> list, ViewCreator viewCreator, ViewHolderFactory<Result> viewHolderFactory) {
            super(resources, list, viewCreator, viewHolderFactory);
        }

        /**
         * Returning false makes the ListView ask isEnabled for each row; rows without a resource
         * cannot be tapped.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int position) {
            Result result = getItem(position);
            return result.getResource() != null;
        }
    }
}
