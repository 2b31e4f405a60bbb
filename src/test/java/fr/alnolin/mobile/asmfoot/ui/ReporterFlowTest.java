/*
 * Tests the reporter tab under Robolectric. Each test opens MainActivity with a tab extra of 5,
 * finds the ReporterGridFragment in the content frame and drives its grid, the media-source
 * dialog, PhotoUploadService, ReporterPagerActivity and VideoPlayerActivity. The open and shown
 * helpers fill the shared controller, activity and reporters fields, so open must come first.
 * After a recreate, shown must be called again so the fields point at the new activity. Camera and
 * gallery results come in through the shadow activity or through the fragment's onActivityResult,
 * and each upload runs by building the service by hand.
 */
package fr.alnolin.mobile.asmfoot.ui;

import static fr.alnolin.mobile.asmfoot.ClubSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import fr.alnolin.mobile.asmfoot.AsmfootApplication;
import fr.alnolin.mobile.asmfoot.ClubSite;
import fr.alnolin.mobile.asmfoot.MainActivity;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.services.PhotoUploadService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The reporter tab's add, upload, pager and video flows, from MainActivity's tab 5. */
@RunWith(RobolectricTestRunner.class)
public class ReporterFlowTest {

    /**
     * Rule shared by all tests; the pending-video test writes api/v1/photo.json through it before
     * opening the activity.
     */
    @Rule
    public ClubSite site = new ClubSite();

    /**
     * Set only by open; a recreate keeps the same controller, whose get then returns the rebuilt
     * activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity and the fragment the helpers work on; both are stale after controller.recreate
     * until shown runs again.
     */
    private MainActivity activity;
    private ReporterGridFragment reporters;

    private GridView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 5);
        // setup takes the activity through create, start, resume and visible before shown looks up
        // the fragment.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return shown();
    }

    private GridView shown() {
        activity = controller.get();
        // Commits any queued fragment transaction first, so findFragmentById sees the fragment the
        // activity has added.
        activity.getSupportFragmentManager().executePendingTransactions();
        reporters = (ReporterGridFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The grid is taken as the first child of the fragment's root view, so a change in that
        // layout breaks this cast.
        GridView grid = (GridView) ((ViewGroup) reporters.getView()).getChildAt(0);
        // Callers count cells right after this, so the adapter has to be in place before
        // returning.
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private PickMediaSourceDialogFragment pick(GridView grid) {
        // Position 0 is the cell these tests use to open the source dialog; a null view and id 0
        // are passed.
        grid.performItemClick(null, 0, 0);
        // DialogFragment.show only queues a transaction, so it is committed here before the lookup
        // by tag; null comes back if no dialog was shown.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (PickMediaSourceDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Asmfoot/PickMediaSourceDialogFragment");
    }

    private void upload(Intent intent, int toast) {
        // The service is created and given one start command with flags 0 and start id 1, carrying
        // the given intent.
        Robolectric.buildService(PhotoUploadService.class, intent).create().startCommand(0, 1);
        // Success and failure are told apart only by the newest toast text, compared with the
        // given string resource.
        waitFor(() -> activity.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addCellOffersTwoSourcesWithoutACameraAndFourWithOne() {
        GridView grid = open();
        // Runs the dialog twice on the same activity, first without and then with the camera
        // feature.
        for (boolean camera : new boolean[] { false, true }) {
            // Set before pick so the dialog built in this pass reads the current feature value.
            shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
            ListView rows = ((AlertDialog) pick(grid).getDialog()).getListView();
            assertEquals(camera ? 4 : 2, rows.getCount());
            rows.performItemClick(null, rows.getCount() / 2, 0);
            assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
            // Commits what the row click queued on the fragment manager before the next pass opens
            // the dialog again.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    /** The device's media store, which scans the camera's output file when the intent leaves. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Whatever method and arguments are passed, the answer holds one media content Uri under
         * EXTRA_STREAM; the other overrides return null or 0.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Returning true marks the provider as loaded when Robolectric sets it up.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aPhotoTakenWhileTheScreenTurnsIsUploadedAndACancelReachesTheListener() {
        // Registered before open so calls to the MediaStore authority reach MediaProvider during
        // this test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        GridView grid = open();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ((AlertDialog) pick(grid).getDialog()).getListView().performItemClick(null, 1, 0);
        // With a camera, row 1 is the photo capture; its intent is kept so it can be answered
        // after the rebuild.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The activity is destroyed and rebuilt, as on a screen rotation, so shown re-reads the
        // fields from the controller.
        controller.recreate();
        grid = shown();
        // Drops services started so far, so the next started service is the one this result
        // starts.
        shadowOf(activity).clearStartedServices();
        // The result is delivered to the rebuilt activity, so whatever the upload needs must
        // survive the recreate.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Uri photo = shadowOf(activity).getNextStartedService().getParcelableExtra("photo_uri");
        // The path must end in IMG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(photo.getPath().matches(".*/IMG_\\d{8}_\\d{6}\\.jpg"));

        // The dialog is reopened on the rebuilt grid and its listener is replaced before the
        // cancel.
        PickMediaSourceDialogFragment dialog = pick(grid);
        // A one-element array lets the anonymous listener set the flag.
        boolean[] canceled = { false };
        dialog.setListener(new PickMediaSourceDialogFragment.PickMediaSourceDialogListener() {
            public void onDialogPickedSource(DialogFragment picked, int which) {
            }

            public void onDialogCanceled(DialogFragment canceledDialog) {
                canceled[0] = true;
            }
        });
        // A cancel, not a dismiss, is what must reach onDialogCanceled.
        dialog.getDialog().cancel();
        waitFor(() -> canceled[0]);
    }

    @Test
    public void pickedPhotoUploadsThenTheGridToastsAndShowsItPending() throws Exception {
        GridView grid = open();
        // A three-byte file in the cache directory serves as the picked photo.
        File file = new File(activity.getCacheDir(), "goal.jpg");
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        shadowOf(activity).clearStartedServices();
        // The result is handed to the fragment directly, with no picker activity involved.
        reporters.onActivityResult(ReporterGridFragment.PICK_PHOTO_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent service = shadowOf(activity).getNextStartedService();
        // A file Uri must reach the service unchanged as its photo_uri extra.
        assertEquals(Uri.fromFile(file), service.getParcelableExtra("photo_uri"));

        assertEquals(PhotoUploadService.class.getName(), service.getComponent().getClassName());
        upload(service, R.string.reporter_toast_photo_success);
        // Two cells are expected: the add cell at 0 and the new upload at 1.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The state view of cell 1 must be visible, marking the upload as pending.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.img_cell_state).getVisibility());

        // A gallery item that its provider gives no path for is copied, then sent.
        Uri picked = Uri.parse("content://fr.alnolin.test/photo/8");
        // These two bytes are what the resolver returns when the content Uri is opened.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] { 4, 5 }));
        reporters.onActivityResult(ReporterGridFragment.PICK_PHOTO_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(picked));
        upload(shadowOf(activity).getNextStartedService(), R.string.reporter_toast_photo_success);
        // A third cell appears for the copied gallery item.
        waitFor(() -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void nothingToSendToastsTheFailure() {
        open();
        // An intent with no photo_uri extra must end in the error toast.
        upload(new Intent(activity, PhotoUploadService.class), R.string.reporter_toast_photo_error);
    }

    @Test
    public void aPendingVideoOpensInThePagerAndPlays() throws Exception {
        // The seeded entry carries the app's own udid; with it, the grid shows two cells: the add
        // cell and this entry.
        String udid = ((AsmfootApplication) RuntimeEnvironment.getApplication()).getUdid();
        site.write("api/v1/photo.json", "[{\"id\":3,\"udid\":\"" + udid + "\",\"img\":\"t.jpg\",\"movie\":\"clip.mp4\",\"state\":0}]");
        GridView grid = open();
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Grid position 1 must open the pager at position 0, which is the entry's index once the
        // add cell is left out.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReporterPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("position", -1));

        ReporterPagerActivity pager = Robolectric.buildActivity(ReporterPagerActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.ll_reporter_state).getVisibility());
        assertEquals(pager.getString(R.string.reporters_video_pending), ((TextView) pager.findViewById(R.id.tv_reporter_state)).getText().toString());
        pager.findViewById(R.id.iv_reporter_video).performClick();
        Intent play = shadowOf(pager).getNextStartedActivity();
        // The expected address is the site base followed by reporter/ and the entry's movie name.
        String url = "http://www.club-site.example/reporter/clip.mp4";
        assertEquals(url, play.getStringExtra("URL"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // The player's content frame holds the VideoView as its first child.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(video).getVideoURIString());
    }
}
