/*
 * Shows partners as swipeable pages with an underline indicator, starting at the position passed
 * by the list screen. It expects two extras: the partner list under "resources" and the start
 * index under "position". Analytics tracking brackets onStart and onStop, and the Up button
 * returns to the main activity.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.viewpagerindicator.UnderlinePageIndicator;

import fr.alnolin.mobile.asmfoot.MainActivity;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Partenaire;

import java.util.List;

public class PartenairePagerActivity extends SherlockFragmentActivity {
	
	private static final String TAG = "PartenairePagerActivity";
	
	private ViewPager pager;
	private UnderlinePageIndicator indicator;
	
	private List<Partenaire> partenaires;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d(TAG, "Creating PartenairePager activity");
		setContentView(R.layout.activity_resource_pager);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		int startingPosition = extras.getInt("position", 0);
		
		// The list is passed unchanged to the adapter, which sizes and fills the pages from it.
		partenaires = (List<Partenaire>) extras.get("resources");
		
		pager = (ViewPager) findViewById(R.id.vp_pages);
		indicator = (UnderlinePageIndicator) findViewById(R.id.lpi_indicator);
        pager.setAdapter(new PartenairePagerAdapter(this.getSupportFragmentManager(), partenaires));
        // The indicator is bound before the start item is set, and both are moved to the same
        // start index so they agree on the first page shown.
        indicator.setViewPager(pager);
        pager.setCurrentItem(startingPosition);
        indicator.setCurrentItem(startingPosition);
	}
	
	@Override
    protected void onStart() {
    	// Set up the tracking code.
		try {
	    	EasyTracker.getInstance().activityStart(this);
	    	// Records a push-open event when the activity was opened with a true "push" extra; all
	    	// tracking failures are ignored.
	    	if (getIntent().hasExtra("push") && getIntent().getBooleanExtra("push", false))
	    		EasyTracker.getTracker().trackEvent("Push", "Opened", null, null);
		} catch (Exception e) {}
    	super.onStart();
    }
	
	@Override
    protected void onStop() {
    	super.onStop();
    	try {
        	EasyTracker.getInstance().activityStop(this);
    	} catch (Exception e) {}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			Intent resultIntent = new Intent(this, MainActivity.class);
	        // Clear top returns to an existing main activity instance, closing this one and any
	        // others above it, rather than stacking a new copy.
	        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(resultIntent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(menuItem);
			break;
		}
		return handled;
	}

}
