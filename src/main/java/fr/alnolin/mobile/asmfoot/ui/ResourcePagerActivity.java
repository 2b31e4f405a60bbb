/*
 * Pages through a list of resources passed in the intent extras "resources" and "position", with
 * one ResourceDetailFragment per page and an underline indicator. The share action's intent
 * follows the current page. It is refreshed on page change, at the end of onCreate and when the
 * menu is built. shareActionProvider stays null until onCreateOptionsMenu, hence the null checks.
 * Analytics activity start and stop are reported, plus an event when the intent carries a true
 * "push" flag. Tracker errors are swallowed. The Up button returns to MainActivity.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.analytics.tracking.android.EasyTracker;
import com.viewpagerindicator.UnderlinePageIndicator;

import fr.alnolin.mobile.asmfoot.MainActivity;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Article;
import fr.alnolin.mobile.asmfoot.core.Joueur;
import fr.alnolin.mobile.asmfoot.core.Resource;
import fr.alnolin.mobile.core.utils.Utils;

import java.util.List;
import java.util.Locale;

public class ResourcePagerActivity extends SherlockFragmentActivity implements ShareActionProvider.OnShareTargetSelectedListener {
    private static final String TAG = "ResourcePagerActivity";

    private List<? extends Resource> resources;
    private ViewPager pager;
    private UnderlinePageIndicator indicator;
    private ShareActionProvider shareActionProvider;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Creating resource_pager pager activity");
        setContentView(R.layout.activity_resource_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        int position = extras.getInt("position", 0);
        // The list arrives as a serialized extra; ResultListFragment puts its resource list here.
        resources = (List<? extends Resource>) extras.get("resources");

        pager = (ViewPager) findViewById(R.id.vp_pages);
        indicator = (UnderlinePageIndicator) findViewById(R.id.lpi_indicator);
        pager.setAdapter(new ResourcePagerAdapter(getSupportFragmentManager(), resources));
        indicator.setViewPager(pager);
        // The pager and the indicator both start on the requested page so the underline matches
        // the first page shown.
        pager.setCurrentItem(position);
        indicator.setCurrentItem(position);

        // Page changes are observed through the indicator, which was bound to the pager just
        // above.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Resource articleToShare = resources.get(position);
                if (shareActionProvider != null) {
                    shareActionProvider.setShareIntent(createShareIntentForResource(articleToShare));
                }
            }
        });

        // This covers the case where the menu was built before this point; otherwise
        // onCreateOptionsMenu sets the first share intent.
        Resource articleToShare = resources.get(position);
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntentForResource(articleToShare));
        }
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        try {
            // The event label is the class of the chosen share target, e.g. the activity of the
            // mail app picked.
            EasyTracker.getTracker().trackEvent("sharing", intent.getComponent().getClassName(), null, null);
        } catch (Exception ex) {
            // Ignore
        }

        return false;
    }

    @Override
    protected void onStart() {
        try {
            EasyTracker.getInstance().activityStart(this);
            // hasExtra and the false default both mean that only an explicit true "push" extra
            // counts as an opened push.
            if (getIntent().hasExtra("push") && getIntent().getBooleanExtra("push", false)) {
                EasyTracker.getTracker().trackEvent("Push", "Opened", null, null);
            }
        } catch (Exception ex) {
            // Ignore
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            EasyTracker.getInstance().activityStop(this);
        } catch (Exception ex) {
            // Ignore
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity in the task and
                // closes the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.resource_pager, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        // The history file keeps the ranking of recently used share targets across launches.
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setOnShareTargetSelectedListener(this);

        // The intent is built for whichever page is current when the menu is created.
        Resource articleToShare = resources.get(pager.getCurrentItem());
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntentForResource(articleToShare));
        }

        return true;
    }

    /**
     * For an article, the subject stays "Asmfoot" with the fixed slogan as text unless both titre
     * and sujet are non-empty. With titre "A", sujet "B" and an empty web link, the subject
     * becomes "Asmfoot - A - B" and the text stays the slogan. With a web link, the text is
     * "Asmfoot - A - B. <link>". For a joueur, the nom is uppercased with French rules: nom "x",
     * prenom "Y" gives "Asmfoot - X Y". Other types get no subject or text.
     */
    private Intent createShareIntentForResource(Resource resource) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The flag clears the launched share target from the task when the task is reset from the
        // launcher.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        if (resource instanceof Article) {
            Article article = (Article) resource;
            String shareSubject = "Asmfoot";
            String shareText = "Même nos globules sont rouges et blancs";
            if (!Utils.isStringEmpty(article.getSujet()) && !Utils.isStringEmpty(article.getTitre())) {
                shareSubject = String.format("Asmfoot - %s - %s", article.getTitre(), article.getSujet());
                if (!Utils.isStringEmpty(article.getWeb())) {
                    shareText = String.format("%s. %s", shareSubject, article.getWeb());
                }
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        } else if (resource instanceof Joueur) {
            Joueur joueur = (Joueur) resource;
            String shareSubject = String.format("Asmfoot - %s %s", joueur.getNom().toUpperCase(Locale.FRANCE), joueur.getPrenom());
            String shareText = String.format("%s. %s", shareSubject, joueur.getWeb());
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        }

        return shareIntent;
    }
}
