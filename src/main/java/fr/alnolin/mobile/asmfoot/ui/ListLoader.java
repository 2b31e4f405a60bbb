/*
 * Loader that accumulates pages: each delivered list is appended to what it already holds, and an
 * optional starting list is shown while the first load runs.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.Context;

import fr.alnolin.mobile.core.AsyncLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class ListLoader<D> extends AsyncLoader<List<D>> {

    private final List<D> initialList;

    public ListLoader(Context context, List<D> initialList) {
        super(context);
        this.initialList = initialList;
    }

    public void deliverResult(List<D> data) {
        if (isReset() || data == null) {
            return;
        }
        // Appends rather than replaces, e.g. a held list of 3 plus a delivery of 5 yields a new
        // list of 8; redelivering the held list itself is skipped by the reference check.
        if (this.data == null) {
        	this.data = data;
        } else if (this.data != data) {
        	// Add the data to the previous list.
        	List<D> allData = new ArrayList<D>();
        	allData.addAll(this.data);
        	allData.addAll(data);
        	this.data = allData;
        }
        if (isStarted()) {
            super.deliverResult(this.data);
        }
    }

    @Override protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
        // Delivering the starting list also stores it as the held data, so the first loaded page
        // is appended after it.
        if (data == null && initialList != null) {
            deliverResult(initialList);
        }
    }

}
