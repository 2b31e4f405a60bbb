/*
 * Shows a list of Photo objects, passed as a Serializable "photos" extra, in a ViewPager with one
 * ReporterPagerFragment per page. An underline indicator follows the pager, and both start on the
 * "position" extra.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.viewpagerindicator.UnderlinePageIndicator;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Photo;

import java.util.List;

/**
 * Swipes through the reporter's "photos", starting at "position".
 */
public class ReporterPagerActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_pager);

        // Unchecked cast: the extra must be a List of Photo and must not be null, since getCount
        // reads its size.
        final List<Photo> photos = (List<Photo>) getIntent().getSerializableExtra("photos");
        int position = getIntent().getIntExtra("position", 0);

        ViewPager pager = (ViewPager) findViewById(R.id.vp_pages);
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.lpi_indicator);
        // FragmentStatePagerAdapter destroys pages that leave view and keeps only their saved
        // state, which bounds memory on long photo lists.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ReporterPagerFragment.newInstance(photos.get(position));
            }

            @Override
            public int getCount() {
                return photos.size();
            }
        });
        // The indicator is bound first, then both pager and indicator are moved to position so the
        // underline starts on the same page.
        indicator.setViewPager(pager);
        pager.setCurrentItem(position);
        indicator.setCurrentItem(position);
    }
}
