/*
 * Tests the two pager activities. Each one is opened with a "resources" list and a "position"
 * extra, and its pages are read from the visible fragment. The ClubSite rule serves the HTTP
 * endpoints that the client calls and that the pages load. open waits until a fragment is both
 * marked visible and has a view, and current finds that fragment. shown reports what the page's
 * WebView displayed, share performs the share menu, and the tests cover page content, link
 * handling, sharing, the home button and the partner page.
 */
package fr.alnolin.mobile.asmfoot.ui;

import static fr.alnolin.mobile.asmfoot.ClubSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.TextView;

import com.google.gson.Gson;

import fr.alnolin.mobile.asmfoot.ClubSite;
import fr.alnolin.mobile.asmfoot.MainActivity;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Article;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Joueur;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Resource pages and the partner pager, loaded from the stand-in club site. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    @Rule
    public ClubSite site = new ClubSite();

    /**
     * The client fetches the selection and the partner list from the site that the rule serves.
     */
    private final AsmfootClient client = AsmfootClient.from(RuntimeEnvironment.getApplication());

    private static <A extends FragmentActivity> A open(Class<A> type, List<? extends Serializable> resources, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("resources", new ArrayList<>(resources)).putExtra("position", position);
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        // Fragments are added and loaded after setup returns, so the test polls until the page at
        // the given position has a view.
        waitFor(() -> current(activity) != null);
        return activity;
    }

    private static View current(FragmentActivity activity) {
        var fragments = activity.getSupportFragmentManager().getFragments();
        // The pager flags the page on screen with a true user visible hint, which separates it
        // from the pages it keeps alive on either side.
        return fragments == null ? null : fragments.stream().filter(f -> f != null && f.getUserVisibleHint() && f.getView() != null).findFirst().map(f -> f.getView()).orElse(null);
    }

    private static String shown(View page) {
        var web = shadowOf((WebView) page.findViewById(R.id.wv_content));
        // A page whose HTML was loaded with loadDataWithBaseURL yields its markup. Any other page
        // yields the last URL it loaded.
        return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
    }

    /**
     * Depth-first search of the view tree that returns the first ActionMenuView's menu, or null if
     * there is none.
     */
    private static Menu menu(View view) {
        Menu menu = view instanceof ActionMenuView ? ((ActionMenuView) view).getMenu() : null;
        for (int i = 0; menu == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            menu = menu(((ViewGroup) view).getChildAt(i));
        }
        return menu;
    }

    private static String share(Activity activity) {
        Menu menu = menu(activity.getWindow().getDecorView());
        // Opens the share item, then picks the first entry of its submenu, which is the activity
        // the test registered for text sharing.
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        menu.findItem(R.id.menu_item_share).getSubMenu().performIdentifierAction(0, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        // Joins subject and text with "|" so that a single assertion checks both.
        return shared.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + shared.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void pagesShowHtmlOrLoadRedirAsArticlePlayerOrUrl() throws Exception {
        List<Serializable> resources = new ArrayList<>(client.getSelection());
        // The appended article has no HTML, only a redir to a player page, so position 3 must show
        // that player's markup.
        resources.add(new Gson().fromJson("{'id':104,'redir':'http://www.club-site.example/fiche-402-x.html'}", Article.class));
        String[] pages = { "<p>Une 1</p>", "<p>Article 201</p>", "http://www.example.org/ailleurs", "<p>Blesse</p>" };
        ResourcePagerActivity activity = open(ResourcePagerActivity.class, resources, 1);
        // Position 1 is already on screen after open, so only the other positions are set on the
        // pager.
        for (int i : new int[] { 1, 0, 2, 3 }) {
            if (i != 1) {
                ((ViewPager) activity.findViewById(R.id.vp_pages)).setCurrentItem(i);
            }
            waitFor(() -> current(activity) != null && pages[i].equals(shown(current(activity))));
        }
    }

    @Test
    public void linksShareAndHomeLeaveThePage() {
        var packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName mail = new ComponentName("mail", "mail.Send");
        // Registers an activity that handles text/plain sends, so the share submenu has an entry
        // to pick.
        packages.addActivityIfNotPresent(mail);
        packages.addIntentFilterForActivity(mail, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        Article article = new Gson().fromJson("{'id':201,'titre':'Une','sujet':'Derby','html':'<p>A</p>','web':'http://w.example/a'}", Article.class);
        Joueur player = new Gson().fromJson("{'nom':'Blesse','prenom':'P402','html':'<p>B</p>','web':'http://w.example/j'}", Joueur.class);
        ResourcePagerActivity activity = open(ResourcePagerActivity.class, Arrays.asList(article, player), 0);

        WebView page = (WebView) activity.findViewById(R.id.wv_content);
        // A link to the club's standings page is handled inside the app, not loaded in the
        // WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.club-site.example/classements.html"));
        Intent main = new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Intent has no value equality, so the intents are compared through toUri. The standings
        // link must open MainActivity on tab 2.
        assertEquals(new Intent(main).putExtra("tab", 2).toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));

        // An article is shared as "Asmfoot - titre - sujet", and the text adds ". " and its web
        // address.
        assertEquals("Asmfoot - Une - Derby|Asmfoot - Une - Derby. http://w.example/a", share(activity));
        ((ViewPager) activity.findViewById(R.id.vp_pages)).setCurrentItem(1);
        // A player is shared with the last name in upper case, followed by the first name.
        assertEquals("Asmfoot - BLESSE P402|Asmfoot - BLESSE P402. http://w.example/j", share(activity));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Home returns to MainActivity with the same flags but no "tab" extra.
        assertEquals(main.toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));
    }

    @Test
    public void partnerPagerShowsThePartnerAndBrowsesItsSite() throws Exception {
        View page = current(open(PartenairePagerActivity.class, client.getPartenaires(), 1));
        String text = "";
        for (int id : new int[] { R.id.tv_partenaire_name_value, R.id.tv_partenaire_address_value, R.id.tv_partenaire_activity_value, R.id.tv_partenaire_promo_value, R.id.tv_partenaire_web_value }) {
            text += ((TextView) page.findViewById(id)).getText() + "|";
        }
        // The values are read from the page at position 1 and joined with "|" after each one.
        assertEquals("Garage|2 quai|Autos|Vidange offerte|http://www.example.org/garage|", text);
        page.findViewById(R.id.ll_parternaire_web).performClick();
        Intent browse = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.example.org/garage", browse.getAction() + " " + browse.getDataString());

        // Without an app that browses, the tap does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.findViewById(R.id.ll_parternaire_web).performClick();
    }
}
