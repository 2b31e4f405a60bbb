/*
 * Base list fragment that drives one loader with a fixed id and shows its results through an
 * adapter built by the subclass. The refresh menu item doubles as a progress indicator, showing a
 * spinner from loader start until onLoadFinished or onLoaderReset. The menu is captured in
 * onCreateOptionsMenu, and spinner updates before then are skipped, so onPrepareOptionsMenu
 * re-syncs the item with whether a loader is still running.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.madgag.android.listviews.ViewHoldingListAdapter;

import fr.alnolin.mobile.asmfoot.R;

import java.util.List;

public abstract class ListLoadingFragment<E> extends SherlockListFragment implements LoaderManager.LoaderCallbacks<List<E>> {

    public static final int DEFAULT_LOADER_ID = 51;
    private View mRefreshIndeterminateProgressView = null;
    private Menu mOptionsMenu;

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRefreshActionItemState(true);
        // Reuses an existing loader with this id when the fragment is recreated; otherwise one is
        // created through the subclass's onCreateLoader.
        getLoaderManager().initLoader(DEFAULT_LOADER_ID, null, this);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mOptionsMenu = menu;
		inflater.inflate(R.menu.asmfoot, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
    
	@Override public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		setRefreshActionItemState(getLoaderManager().hasRunningLoaders());
	}

    @Override public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
        switch (item.getItemId()) {
        case R.id.refresh:
        	refresh();
        	handled = true;
        	break;
        default:
        	handled = super.onOptionsItemSelected(item);
        	break;
        }
		return handled;
    }
    
    /**
     * Ignored while detached; otherwise discards the current loader and starts a fresh one with
     * the same id.
     */
    public void refresh() {
        if (getActivity()==null) return;
        setRefreshActionItemState(true);
        getLoaderManager().restartLoader(DEFAULT_LOADER_ID, null, this);
    }

    public void onLoadFinished(Loader<List<E>> listLoader, List<E> resources) {
        if (listLoader.getId() == DEFAULT_LOADER_ID) {
            setList(resources);
            setRefreshActionItemState(false);
        }
    }

    @SuppressWarnings("unchecked")
	private void setList(List<E> resources) {
        // The adapter is created on the first result and is then only handed new lists, so later
        // results reuse it instead of replacing it.
        ViewHoldingListAdapter<E> adapter = (ViewHoldingListAdapter<E>) getListAdapter();
        if (adapter==null) {
            setListAdapter(adapterFor(resources));
        } else {
            adapter.setList(resources);
        }
    }

    protected abstract ViewHoldingListAdapter<E> adapterFor(List<E> resources);

    public void onLoaderReset(Loader<List<E>> listLoader) {
        setRefreshActionItemState(false);
    }

    /**
     * Toasts on the UI thread and does nothing when the fragment is detached.
     */
    protected void showError(int messageId) {
        Activity a = getActivity();
        if (a!=null) {
            ToastUtil.toastOnUiThread(a, getString(messageId));
        }
    }
    
    /**
     * Returns quietly if the menu has not been created yet or has no refresh item; passing false
     * clears the item's action view.
     */
    public void setRefreshActionItemState(boolean refreshing) {
        if (mOptionsMenu == null) {
            return;
        }

        MenuItem refreshItem = mOptionsMenu.findItem(R.id.refresh);
        if (refreshItem != null) {
            if (refreshing) {
            	// The progress view is inflated once and reused for every later refresh.
            	if (mRefreshIndeterminateProgressView == null) {
                    mRefreshIndeterminateProgressView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.actionbar_indeterminate_progress, null);
                }
                refreshItem.setActionView(mRefreshIndeterminateProgressView);
                
            } else {
            	refreshItem.setActionView(null);
            }
        }
    }
}
