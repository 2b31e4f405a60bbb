/*
 * Robolectric tests that pin three parts of AsmfootUtils: how it maps site and app urls to
 * intents, how it rewrites site urls into app urls, and how it names and places media and cache
 * files. The url tests check which activity an intent targets and which tab or resource it
 * carries. The media tests switch the shadow external storage state to cover mounted and removed
 * storage, and register a fake cursor to cover content uris.
 */
package fr.alnolin.mobile.asmfoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import fr.alnolin.mobile.asmfoot.core.Article;
import fr.alnolin.mobile.asmfoot.ui.PreferenceActivity;
import fr.alnolin.mobile.asmfoot.ui.ResourcePagerActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsmfootUtilsTest {

    /**
     * The test application gives a Context without starting any activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void siteUrlsBecomeTheAppsScreens() {
        // pages[i] must give tabs[i]; no page maps to tab 6 here. The page path is the assertion
        // message, so a failure names the url that broke.
        String[] pages = { "/", "/resultats.html", "/classements.html", "/emission-3-titre.html", "/effectif.html", "/reporters.php", "/partenaires.php" };
        int[] tabs = { 0, 1, 2, 3, 4, 5, 7 };
        for (int i = 0; i < pages.length; i++) {
            Intent intent = AsmfootUtils.resolveUrl(context, "http://www.club-site.example" + pages[i]);
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i], tabs[i], intent.getIntExtra("tab", -1));
        }
        // The app's own scheme also reaches screens other than MainActivity.
        assertEquals(PreferenceActivity.class.getName(), AsmfootUtils.resolveUrl(context, "asmfoot:///settings").getComponent().getClassName());

        // A player page url becomes an app url that keeps only its id, 12 here.
        assertEquals("asmfoot:///joueur/12", AsmfootUtils.rewriteUrl("http://www.club-site.example/fiche-12-nom.html"));
        // A compte_rendu page opens the resource pager on an Article built from the url alone:
        // type "compterendu" without the underscore, id 42, and redir set to the matching app url.
        Intent page = AsmfootUtils.resolveUrl(context, "http://www.club-site.example/compte_rendu-42-monaco-lyon.html");
        assertEquals(ResourcePagerActivity.class.getName(), page.getComponent().getClassName());
        Article article = (Article) ((List<?>) page.getSerializableExtra("resources")).get(0);
        assertEquals("compterendu", article.getType());
        assertEquals(Long.valueOf(42), article.getId());
        assertEquals("asmfoot:///compterendu/42", article.getRedir());
    }

    @Test
    public void otherUrlsOpenAsViewsOrGiveNothing() {
        // Https on the club host and any other host are both left unrewritten and open as plain
        // view intents.
        for (String url : new String[] { "https://www.club-site.example/", "http://www.example.org/resultats.html" }) {
            assertEquals(url, AsmfootUtils.rewriteUrl(url));
            Intent intent = AsmfootUtils.resolveUrl(context, url);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // An empty url gives null, and so does an app url for a debrief.
        assertNull(AsmfootUtils.resolveUrl(context, ""));
        assertNull(AsmfootUtils.resolveUrl(context, "asmfoot:///debrief/3"));
        // A club url without the .html form is not an html page type.
        assertFalse(AsmfootUtils.isHtmlUrlType("http://www.club-site.example/breve/3"));
        // An unknown app path still gives an intent, only without a tab.
        assertFalse(AsmfootUtils.resolveUrl(context, "asmfoot:///inconnu").hasExtra("tab"));
    }

    @Test
    public void mediaFilesAreNamedAndPlacedAsTheirCommentsSay() {
        // With storage mounted, photos go to an Asmfoot folder under the public Pictures
        // directory, named with an 8 digit date and a 6 digit time; videos use VID_ and .mp4
        // instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = AsmfootUtils.getOutputMediaFile(context, AsmfootUtils.MediaType.PHOTO);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Asmfoot"), photo.getParentFile());
        assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(AsmfootUtils.getOutputMediaFile(context, AsmfootUtils.MediaType.VIDEO).getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(new File(context.getExternalCacheDir(), "x"), AsmfootUtils.getCacheFile(context, "x"));

        // With storage removed, both media files and cache files fall back to the internal cache
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(context.getCacheDir(), AsmfootUtils.getOutputMediaFile(context, AsmfootUtils.MediaType.PHOTO).getParentFile());
        assertEquals(new File(context.getCacheDir(), "x"), AsmfootUtils.getCacheFile(context, "x"));

        // A file uri gives its path directly, with no query.
        assertEquals("/sdcard/a.jpg", AsmfootUtils.getPathFromUri(context, Uri.parse("file:///sdcard/a.jpg")));
        Uri content = Uri.parse("content://fr.alnolin.test/photo/7");
        // The fake cursor answers only the "_data" column, at index 0, with one fixed path, which
        // getPathFromUri must read for a content uri. close does nothing because the cursor holds
        // no resources.
        shadowOf(context.getContentResolver()).setCursor(content, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return "_data".equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return "/sdcard/DCIM/b.jpg";
            }

            @Override
            public void close() {
            }
        });
        assertEquals("/sdcard/DCIM/b.jpg", AsmfootUtils.getPathFromUri(context, content));
    }
}
