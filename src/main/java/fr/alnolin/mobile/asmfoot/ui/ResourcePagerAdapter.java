/*
 * Supplies one ResourceDetailFragment per resource in the list. As a FragmentStatePagerAdapter, it
 * lets off-screen page fragments be destroyed with their state saved, and getItem is called again
 * when a page must be rebuilt.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.core.Resource;

import java.util.List;

public class ResourcePagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "ResourcePagerAdapter";

    private List<? extends Resource> resourceList;

    public ResourcePagerAdapter(FragmentManager fragmentManager, List<? extends Resource> resourceList) {
        super(fragmentManager);
        Log.d(TAG, "Constructing resource pager with [" + resourceList.size() + "] articles");
        this.resourceList = resourceList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return resourceList == null ? 0 : resourceList.size();
    }

    @Override
    public Fragment getItem(int pos) {
        Log.d(TAG, "Returning fragment [" + pos + "/" + resourceList.size() + "]");
        Bundle bundle = new Bundle();
        // The resource itself goes under "position", the key ResourceDetailFragment reads its
        // content from.
        bundle.putSerializable("position", resourceList.get(pos));
        ResourceDetailFragment detailFragment = new ResourceDetailFragment();
        detailFragment.setArguments(bundle);

        return detailFragment;
    }
}
