/*
 * Supplies one detail fragment per partner, passing the partner itself under the "position"
 * argument key that the detail fragment reads.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.core.Partenaire;

import java.util.List;

public class PartenairePagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = "PartenairePagerAdapter";
	
	private List<Partenaire> partenaires;
	
	public PartenairePagerAdapter(FragmentManager fm, List<Partenaire> partenaires) {
		super(fm);
		this.partenaires = partenaires;
	}

	@Override
	public Fragment getItem(int position) {
		Log.d(TAG, "Returning partenaire fragment [" + position + "/" + partenaires.size() + "]");
        Bundle args = new Bundle();
        args.putSerializable("position", partenaires.get(position));
        PartenaireDetailFragment fragment = new PartenaireDetailFragment();
        fragment.setArguments(args);
        return fragment;
	}

	@Override
	public int getCount() {
		// The page count follows the list size, so an empty list gives no pages.
		return partenaires.size();
	}

}
