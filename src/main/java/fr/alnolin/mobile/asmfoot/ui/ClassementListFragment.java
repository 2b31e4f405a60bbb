/*
 * Shows the league table in its own layout, loaded once by ClassementListLoader and rendered by
 * ClassementViewHolder. Rows are built through a private adapter that reports every item as
 * disabled, so table rows neither react to taps nor show a pressed state.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.madgag.android.listviews.ReflectiveHolderFactory;
import com.madgag.android.listviews.ViewCreator;
import com.madgag.android.listviews.ViewFactory;
import com.madgag.android.listviews.ViewHolderFactory;
import com.madgag.android.listviews.ViewHoldingListAdapter;
import com.madgag.android.listviews.ViewInflator;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Classement;

import java.util.List;

public class ClassementListFragment extends ListLoadingFragment<Classement> {

	private AsmfootClient client;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Assigned before the superclass call because onCreateLoader builds the loader with it.
		client = AsmfootClient.from(getActivity().getApplication());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			EasyTracker.getTracker().trackView("/classement");
		} catch (Exception e) {
		}
	}
	
    @Override
    public Loader<List<Classement>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored: this fragment has only one loader, and each request reloads
        // the full table.
        return new ClassementListLoader(getActivity(), client);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates its own list layout; the super.onViewCreated call that follows still runs the
		// parent's setup on it.
		return inflater.inflate(R.layout.classement_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setBackgroundResource(R.color.background_light);
		getListView().setDivider(getResources().getDrawable(R.drawable.abs__list_divider_holo_light));
		getListView().setCacheColorHint(getResources().getColor(R.color.background_light));
	}
    
    @Override
    protected ViewHoldingListAdapter<Classement> adapterFor(List<Classement> loaderData) {
        // Uses the disabled adapter, unlike the brève list, so no click handling is needed here.
        return new DisabledViewHoldingListAdapter<Classement>(loaderData, ViewInflator.viewInflatorFor(getActivity(), R.layout.classement_list_item),
                ReflectiveHolderFactory.reflectiveFactoryFor(ClassementViewHolder.class));
    }
    
    /** Private static class to disable the effect on pressed items **/
    private static class DisabledViewHoldingListAdapter<D> extends ViewHoldingListAdapter<D> {
    	
    	/**
    	 * The constructors only forward to the matching ViewHoldingListAdapter constructors; the
    	 * only behaviour added is in the two overrides below.
    	 */
    	public DisabledViewHoldingListAdapter(List<D> itemList,
    			ViewCreator c,
    			ViewHolderFactory<D> vhf) {
    		super(itemList, c, vhf);
    	}

    	public DisabledViewHoldingListAdapter(D[] itemArray,
    			ViewCreator c,
    			ViewHolderFactory<D> vhf) {
    		super(itemArray, c, vhf);
    	}

		public DisabledViewHoldingListAdapter(
				List<D> itemList,
				ViewFactory<D> dViewFactory) {
			super(itemList, dViewFactory);
		}

		public DisabledViewHoldingListAdapter(
				List<D> itemList,
				ViewFactory<D> dViewFactory,
				ViewFactory<D> dropDownViewFactory) {
			super(itemList, dViewFactory, dropDownViewFactory);
		}
   	
		public DisabledViewHoldingListAdapter(
				D[] itemArray,
				ViewFactory<D> dViewFactory) {
			super(itemArray, dViewFactory);
		}
		
		/**
		 * Both return false for every position, which the ListView uses to skip selection, click
		 * and pressed feedback on all rows.
		 */
		public boolean areAllItemsEnabled() { 
			return false; 
		} 
		 
		public boolean isEnabled(int position) { 
			return false; 
		} 
    	
    }
}
