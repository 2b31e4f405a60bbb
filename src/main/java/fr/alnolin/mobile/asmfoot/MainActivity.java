/*
 * Hosts the app's sections as action bar tabs, and createFragment maps each tab position to one
 * fragment. onCreate builds the tabs from the R.array.tabs titles and preselects the saved
 * position, then applies any "tab" extra of the starting intent. onNewIntent applies the extra of
 * each later intent the same way. Selecting a tab swaps the fragment in android.R.id.content
 * unless one of the same class is already shown. The options menu opens the preferences screen.
 */
package fr.alnolin.mobile.asmfoot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import fr.alnolin.mobile.asmfoot.ui.BreveListFragment;
import fr.alnolin.mobile.asmfoot.ui.ClassementListFragment;
import fr.alnolin.mobile.asmfoot.ui.DebriefListFragment;
import fr.alnolin.mobile.asmfoot.ui.JoueurListFragment;
import fr.alnolin.mobile.asmfoot.ui.PartenaireListFragment;
import fr.alnolin.mobile.asmfoot.ui.PreferenceActivity;
import fr.alnolin.mobile.asmfoot.ui.ReporterGridFragment;
import fr.alnolin.mobile.asmfoot.ui.ResultListFragment;

/**
 * The start screen: one action bar tab per section, in the order of the "tab" extra that links and
 * notifications carry (0 news, 1 results, 2 standings, 3 radio, 4 squad, 5 reporters, 6 forum,
 * 7 partners). Without that extra the current tab stays.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // A recreated screen (turned, or its process restarted) comes back on the tab it showed.
        int selected = savedInstanceState == null ? 0 : savedInstanceState.getInt("tab");
        for (String title : getResources().getStringArray(R.array.tabs)) {
            // The tab count before adding equals the new tab's position, so only the tab at
            // position selected is added selected; with selected 2, the third title is the one
            // selected.
            actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this), actionBar.getTabCount() == selected);
        }
        // Runs after all tabs exist, since setSelectedNavigationItem needs the tab at that index
        // to be present.
        showTab(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate when the screen is recreated.
        outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent instead of the one that created the
        // activity.
        setIntent(intent);
        showTab(intent);
    }

    private void showTab(Intent intent) {
        // The default 0 of getIntExtra is never used, because the extra was checked first.
        if (intent.hasExtra("tab")) {
            getSupportActionBar().setSelectedNavigationItem(intent.getIntExtra("tab", 0));
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // A fresh fragment is built only to compare classes, and it is dropped when the shown
        // fragment already matches.
        Fragment fragment = createFragment(tab.getPosition());
        Fragment shown = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment restored with the screen keeps its state, such as a photo being taken.
        if (shown == null || shown.getClass() != fragment.getClass()) {
            // The action bar commits the transaction after this callback returns, so no commit
            // happens here.
            ft.replace(android.R.id.content, fragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Positions follow the order of R.array.tabs; position 0 and any value not listed give the
     * news list.
     */
    private Fragment createFragment(int position) {
        switch (position) {
        case 1:
            return new ResultListFragment();
        case 2:
            return new ClassementListFragment();
        case 3:
            return new DebriefListFragment();
        case 4:
            return new JoueurListFragment();
        case 5:
            return new ReporterGridFragment();
        case 6:
            return new ForumFragment();
        case 7:
            return new PartenaireListFragment();
        default:
            return new BreveListFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the settings item as handled.
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, PreferenceActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The club forum, browsed in place.
     */
    public static class ForumFragment extends SherlockFragment {

        /**
         * Setting a WebViewClient keeps followed links inside this WebView instead of handing them
         * to a browser. The forum reloads each time the view is created.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView webView = new WebView(getActivity());
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(AsmfootConstants.URL_FORUM);
            return webView;
        }
    }
}
