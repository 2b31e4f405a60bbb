/*
 * Opens each tab of MainActivity through the "tab" extra and checks the list it shows against the
 * data the ClubSite rule serves. open waits until the shown fragment has no loaders running. The
 * tests then read rows from the fragment's adapter, tap rows, and use started to check which
 * activity each tap opened and with which "resources" and "position". Tabs 0, 3 and 5 load more
 * items when their last cell is tapped, and the last test deletes a served file to make a request
 * fail.
 */
package fr.alnolin.mobile.asmfoot.ui;

import static fr.alnolin.mobile.asmfoot.ClubSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.alnolin.mobile.asmfoot.AsmfootApplication;
import fr.alnolin.mobile.asmfoot.AsmfootConstants;
import fr.alnolin.mobile.asmfoot.ClubSite;
import fr.alnolin.mobile.asmfoot.MainActivity;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Article;
import fr.alnolin.mobile.asmfoot.core.Debrief;
import fr.alnolin.mobile.asmfoot.core.Joueur;
import fr.alnolin.mobile.asmfoot.core.Resource;
import fr.alnolin.mobile.asmfoot.core.Section;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The tabs' lists, each opened through MainActivity's "tab" extra and loaded from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Rule
    public ClubSite site = new ClubSite();

    private MainActivity activity;

    @SuppressWarnings("unchecked")
    private <F extends Fragment> F open(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", tab);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Loading runs in loaders, so rows can be read only after every loader has finished.
        waitFor(() -> !shown().getLoaderManager().hasRunningLoaders());
        return (F) shown();
    }

    private Fragment shown() {
        // Runs any deferred fragment commits first, so the fragment returned is the one the
        // selected tab shows.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Intent started(Class<?> activityClass) {
        // Takes the next activity the screen started and fails unless its class is the expected
        // one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newsShowsTheSelectionLoadsOlderBrevesAndOpensOne() {
        ListView list = ((BreveListFragment) open(0)).getListView();
        // 12 rows are expected. Row 0 is the selection header, and tapping row 11 later loads
        // more.
        waitFor(() -> list.getCount() == 12);
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        waitFor(() -> text(header, R.id.tv_selection_title).equals("Une 1"));
        // Tapping the third small image puts the third selected article into the header's title
        // and description.
        header.findViewById(R.id.iv_selection_small_3).performClick();
        assertEquals("Une 3", text(header, R.id.tv_selection_title));
        assertEquals("Texte 3", text(header, R.id.tv_selection_description));

        list.performItemClick(null, 3, 3);
        Intent intent = started(ResourcePagerActivity.class);
        // List row 3 becomes index 2 in the pager, one less because the header takes row 0.
        assertEquals(2, intent.getIntExtra("position", -1));
        assertEquals("Breve 10", ((Article) ((List<?>) intent.getSerializableExtra("resources")).get(2)).getTitre());

        list.performItemClick(null, 11, 11);
        // Tapping row 11 adds two rows, the older breves with ids 2 and 1, at rows 11 and 12.
        waitFor(() -> list.getCount() == 14);
        assertEquals(Long.valueOf(2), ((Article) list.getItemAtPosition(11)).getId());
        assertEquals(Long.valueOf(1), ((Article) list.getItemAtPosition(12)).getId());
    }

    @Test
    public void resultsShowScoresColoursAndDatesAndOpenTheirPage() {
        ResultListFragment results = open(1);
        ListAdapter adapter = results.getListAdapter();
        int[] colours = { R.color.text_win, R.color.text_lose, R.color.text_tie, R.color.text_light };
        // A win, a loss and a draw show the score in their colour. A match not yet played shows
        // its day and time in the light colour.
        String[] scores = { "2 - 1", "2 - 0", "1 - 1", "Dim 25/02\n20:45" };
        for (int i = 0; i < 4; i++) {
            TextView score = (TextView) adapter.getView(i, null, results.getListView()).findViewById(R.id.tv_result_score);
            assertEquals(scores[i], score.getText().toString());
            assertEquals(activity.getResources().getColor(colours[i]), score.getCurrentTextColor());
        }
        // Row 1 cannot be tapped.
        assertFalse(adapter.isEnabled(1));

        results.getListView().performItemClick(null, 3, 3);
        Intent intent = started(ResourcePagerActivity.class);
        assertEquals(1, intent.getIntExtra("position", -1));
        // The pager gets a 2-item list, and row 3 becomes index 1 in that list.
        assertEquals(2, ((List<?>) intent.getSerializableExtra("resources")).size());
    }

    @Test
    public void standingsColourTheClubAndSeparateRanks3And17() {
        ClassementListFragment standings = open(2);
        ListAdapter adapter = standings.getListAdapter();
        // Rows alternate between two backgrounds, except row 2, which has the club's own colour.
        int[] backgrounds = { R.color.list_item_background, R.color.list_item_background_alternate, R.color.classement_monaco_background, R.color.list_item_background_alternate };
        int[] separators = { View.GONE, View.VISIBLE, View.GONE, View.VISIBLE };
        for (int i = 0; i < 4; i++) {
            View row = adapter.getView(i, null, standings.getListView());
            assertEquals(activity.getResources().getColor(backgrounds[i]), ((ColorDrawable) row.getBackground()).getColor());
            assertEquals(separators[i], row.findViewById(R.id.v_classement_separator).getVisibility());
        }
        // Row 2 shows rank "4.", so ranks come from the data and not from the row index.
        assertEquals("4.", text(adapter.getView(2, null, standings.getListView()), R.id.tv_classement_rank));
    }

    @Test
    public void radioLoadsOlderDebriefsAndOpensThePlayer() {
        ListView list = ((DebriefListFragment) open(3)).getListView();
        waitFor(() -> list.getCount() == 11);
        list.performItemClick(null, 10, 10);
        // Tapping row 10 adds the older debriefs 2 and 1 at rows 10 and 11.
        waitFor(() -> list.getCount() == 13);
        assertEquals(Long.valueOf(2), ((Debrief) list.getItemAtPosition(10)).getId());
        assertEquals(Long.valueOf(1), ((Debrief) list.getItemAtPosition(11)).getId());

        list.performItemClick(null, 0, 0);
        // Row 0 holds the debrief with id 12, which is handed to the player as its "debrief"
        // extra.
        assertEquals(Long.valueOf(12), ((Debrief) started(DebriefViewActivity.class).getSerializableExtra("debrief")).getId());
    }

    @Test
    public void squadShowsSectionsAndPlayersAndOpensAPlayer() {
        JoueurListFragment squad = open(4);
        ListAdapter adapter = squad.getListAdapter();
        // Five entries mix Section headers and players, with a section at index 2.
        assertEquals(5, adapter.getCount());
        assertTrue(adapter.getItem(2) instanceof Section);
        assertEquals("Défenseurs", text(adapter.getView(2, null, squad.getListView()), R.id.tv_section_name));
        View player = adapter.getView(1, null, squad.getListView());
        // The last name is shown in upper case, followed by the first name.
        assertEquals("GARDIEN P401", text(player, R.id.tv_joueur_name));
        assertEquals("16", text(player, R.id.tv_joueur_number));
        View injured = adapter.getView(3, null, squad.getListView());
        // An injured player has his number hidden and the infirmary icon shown.
        assertEquals(View.GONE, injured.findViewById(R.id.tv_joueur_number).getVisibility());
        assertEquals(View.VISIBLE, injured.findViewById(R.id.iv_joueur_infirmerie).getVisibility());

        squad.getListView().performItemClick(null, 4, 4);
        Intent intent = started(ResourcePagerActivity.class);
        List<?> players = (List<?>) intent.getSerializableExtra("resources");
        // Only the 3 players reach the pager, and "position" points at the tapped player within
        // that list.
        assertEquals(3, players.size());
        assertEquals("Arriere", ((Joueur) players.get(intent.getIntExtra("position", -1))).getNom());
    }

    @Test
    public void reportersGridHasTheAddCellThenPagesThisDevicesPhotos() throws Exception {
        ReporterGridFragment reporters = open(5);
        GridView grid = (GridView) ((ViewGroup) reporters.getView()).getChildAt(0);
        waitFor(() -> grid.getAdapter() != null);
        // Before any photo exists, the grid holds only the add cell.
        assertEquals(1, grid.getAdapter().getCount());

        String udid = ((AsmfootApplication) activity.getApplication()).getUdid();
        // One photo carries another udid, and 60 carry this device's udid.
        StringBuilder photos = new StringBuilder("[{\"id\":100,\"udid\":\"another\"}");
        for (int id = 1; id <= 60; id++) {
            photos.append(",{\"id\":").append(id).append(",\"udid\":\"").append(udid).append("\",\"img200\":\"p.jpg\",\"state\":1}");
        }
        // Replaces the photo list the site serves with the list built above.
        site.write("api/v1/photo.json", photos.append("]").toString());
        reporters.refresh();
        // After refresh the grid must hold 32 cells. Tapping cell 31, the last one, must bring the
        // grid to 62 cells.
        waitFor(() -> grid.getAdapter().getCount() == 32);
        grid.performItemClick(null, 31, 31);
        waitFor(() -> grid.getAdapter().getCount() == 62);
    }

    @Test
    public void forumTabBrowsesTheForum() {
        WebView forum = (WebView) ((ViewGroup) open(6).getView()).getChildAt(0);
        assertEquals(AsmfootConstants.URL_FORUM, shadowOf(forum).getLastLoadedUrl());
    }

    @Test
    public void partnersOpenThePagerAtTheTappedPartner() {
        PartenaireListFragment partners = open(7);
        // Row 1 shows the partner "Garage", which the pager also shows at position 1 in
        // DetailPagesTest.
        assertEquals("Garage", text(partners.getListAdapter().getView(1, null, partners.getListView()), R.id.tv_partenaire));
        partners.getListView().performItemClick(null, 1, 1);
        Intent intent = started(PartenairePagerActivity.class);
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(2, ((List<?>) intent.getSerializableExtra("resources")).size());
    }

    @Test
    public void aFailedRequestToastsAndLeavesTheListEmpty() {
        // The assertion checks that the served file existed, so the request for results now fails.
        assertTrue(new File(site.getRoot(), "api/v1/resultat.json").delete());
        ResultListFragment results = open(1);
        assertEquals(0, results.getListAdapter().getCount());
        // The failure leaves the list empty and shows the results loading error as a toast.
        assertEquals(activity.getString(R.string.error_loading_result), ShadowToast.getTextOfLatestToast());
    }
}
