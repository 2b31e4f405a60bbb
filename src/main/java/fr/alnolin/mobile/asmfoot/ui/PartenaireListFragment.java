/*
 * List screen of partners: it loads them through a loader, keeps the latest list, and on a tap
 * opens a swipeable pager over that same list starting at the tapped row. List styling and page
 * tracking are set here, while the loading state and the refresh action come from the base class.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.madgag.android.listviews.ReflectiveHolderFactory;
import com.madgag.android.listviews.ViewHoldingListAdapter;
import com.madgag.android.listviews.ViewInflator;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Partenaire;

import java.io.Serializable;
import java.util.List;

public class PartenaireListFragment extends ListLoadingFragment<Partenaire> {
	
	private AsmfootClient client;
	private List<Partenaire> partenaires;
	
    public void onActivityCreated(Bundle savedInstanceState) {
        // The client must exist before the base class starts the loader, because initLoader can
        // call onCreateLoader, which reads it, right away.
        client = AsmfootClient.from(getActivity().getApplication());

        super.onActivityCreated(savedInstanceState);
    }
	
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundResource(R.color.background_light);
		getListView().setDivider(getResources().getDrawable(R.drawable.abs__list_divider_holo_light));
		getListView().setCacheColorHint(getResources().getColor(R.color.background_light));
    }

    @Override public void onLoadFinished(Loader<List<Partenaire>> listLoader, List<Partenaire> resources) {
    	// Keeps the list so a click can hand the whole set to the pager; the position index sent
    	// with it then matches the adapter rows.
    	partenaires = resources;
    	super.onLoadFinished(listLoader, resources);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(getActivity(), PartenairePagerActivity.class);
        // The cast requires the loaded list to be serializable; the extras keys match the ones
        // PartenairePagerActivity reads.
        i.putExtra("resources", (Serializable) partenaires);
        i.putExtra("position", position);
        startActivity(i);
    }

    public Loader<List<Partenaire>> onCreateLoader(int i, Bundle bundle) {
        return new PartenaireListLoader(getActivity(), client);
    }

    protected ViewHoldingListAdapter<Partenaire> adapterFor(List<Partenaire> resources) {
        return new ViewHoldingListAdapter<Partenaire>(resources,
                ViewInflator.viewInflatorFor(getActivity(), R.layout.partenaire_list_item),
                ReflectiveHolderFactory.reflectiveFactoryFor(PartenaireViewHolder.class));
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Start tracking the page view.
        try {
            EasyTracker.getTracker().trackView("/partenaires");
        } catch (Exception e) {}
    }

}
