/*
 * Shows the user's uploaded photos and videos in a grid that starts with an "add" cell and can end
 * with a "more" cell, and sends newly captured or picked media to PhotoUploadService. One loader,
 * DEFAULT_LOADER_ID, feeds the grid: onActivityCreated starts it, refresh restarts it with no
 * arguments, and loadMore restarts it with the current list as an argument. onLoadFinished stores
 * the list, decides whether the footer is shown, and hands the list to setList, which builds the
 * wrapping ReporterAdapter once and afterwards only swaps the list. Tapping the add cell opens the
 * source dialog, which leads to a capture or picker activity and then to onActivityResult, which
 * starts the upload service. A "photo_uploaded" local broadcast, received only while resumed,
 * shows a toast and triggers refresh; the refresh menu item shows a progress view while a load
 * runs.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.madgag.android.listviews.ReflectiveHolderFactory;
import com.madgag.android.listviews.ViewHoldingListAdapter;
import com.madgag.android.listviews.ViewInflator;

import fr.alnolin.mobile.asmfoot.AsmfootUtils;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Photo;
import fr.alnolin.mobile.asmfoot.services.PhotoUploadService;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Acts as its own loader callback and as the listener of the media source dialog, so loader
 * results and dialog choices all come back to this instance.
 */
public class ReporterGridFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<List<Photo>>, PickMediaSourceDialogFragment.PickMediaSourceDialogListener {

    public static final String TAG = "Asmfoot/Reporter";
    /**
     * The only loader ID used here: first load, refresh and load more all use it, and
     * restartLoader with the same ID replaces the previous loader.
     */
    public static final int DEFAULT_LOADER_ID = 51;

    /**
     * Inflated on the first refresh and then reused for every later one.
     */
    private View mRefreshIndeterminateProgressView = null;
    private GridView gridView;
    /**
     * Last list delivered by the loader, null until the first load finishes; grid position p shows
     * photos.get(p - 1) because the add cell takes position 0.
     */
    private List<Photo> photos;
    private AsmfootClient client;
    /**
     * Read by ReporterAdapter.getCount, so changing it changes whether the footer cell exists; it
     * starts true.
     */
    private boolean hasMorePhotos = true;
    /**
     * Null until onCreateOptionsMenu runs; setRefreshActionItemState does nothing while it is
     * null.
     */
    private Menu mOptionsMenu;
    /**
     * File given to the camera as EXTRA_OUTPUT, used when the capture result carries no Uri.
     */
    private Uri captureUri;

    private LocalBroadcastManager broadcastManager;

    /**
     * The four request codes tell apart the results in onActivityResult, so they must stay
     * distinct.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 10;
    public static final int PICK_PHOTO_REQUEST_CODE = 20;
    public static final int TAKE_VIDEO_REQUEST_CODE = 30;
    public static final int PICK_VIDEO_REQUEST_CODE = 40;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before initLoader, because onCreateLoader passes it to PhotoListLoader.
        client = AsmfootClient.from(getActivity().getApplication());

        // The menu may not exist yet, in which case this is a no-op; onPrepareOptionsMenu later
        // sets the spinner from hasRunningLoaders.
        setRefreshActionItemState(true);
        // initLoader keeps an existing loader with this ID, as after a configuration change,
        // instead of starting a new load.
        getLoaderManager().initLoader(DEFAULT_LOADER_ID, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, which supplies mOptionsMenu.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Restores the capture file so onActivityResult can still fall back to it after the
            // fragment is recreated.
            captureUri = savedInstanceState.getParcelable("capture_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this fragment, so the file it writes to is kept.
        outState.putParcelable("capture_uri", captureUri);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
        // Any exception from the tracker is swallowed so analytics cannot break onStart.
        EasyTracker.getTracker().trackView("/reporter");
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken in onAttach so it is ready before onResume registers the receiver.
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (broadcastManager != null) {
            // Registered only between onResume and onPause, so uploads that finish while paused
            // bring no toast or refresh.
            broadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("photo_uploaded"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (broadcastManager != null) {
            // Pairs with the registration in onResume.
            broadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        // Kept so setRefreshActionItemState can find the refresh item later.
        mOptionsMenu = optionsMenu;
        inflater.inflate(R.menu.asmfoot, optionsMenu);
        super.onCreateOptionsMenu(optionsMenu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Resyncs the spinner with the loader when the menu is prepared again, since earlier calls
        // may have come before the menu existed.
        setRefreshActionItemState(getLoaderManager().hasRunningLoaders());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.refresh:
                refresh();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void showPickMediaSourceDialog() {
        PickMediaSourceDialogFragment dialog = new PickMediaSourceDialogFragment();
        // The listener is set on the dialog object itself; the dialog reports back through
        // onDialogPickedSource or onDialogCanceled.
        dialog.setListener(this);
        dialog.show(getActivity().getSupportFragmentManager(), PickMediaSourceDialogFragment.TAG);
    }

    @Override
    public void onDialogCanceled(DialogFragment dialog) {
        // do nothing
    }

    @Override
    public void onDialogPickedSource(DialogFragment dialog, int which) {
        // A value matching none of the four sources is ignored.
        if (which == PickMediaSourceDialogFragment.PICK_MEDIA_SOURCE_TAKE_PHOTO) {
            takePhoto();
        } else if (which == PickMediaSourceDialogFragment.PICK_MEDIA_SOURCE_PICK_PHOTO) {
            pickPhoto();
        } else if (which == PickMediaSourceDialogFragment.PICK_MEDIA_SOURCE_TAKE_VIDEO) {
            takeVideo();
        } else if (which == PickMediaSourceDialogFragment.PICK_MEDIA_SOURCE_PICK_VIDEO) {
            pickVideo();
        }
    }

    /**
     * Restarts with null arguments, so onCreateLoader passes a null list and loading starts from
     * scratch; the activity check skips the call when the fragment is detached, as when a
     * broadcast arrives late.
     */
    public void refresh() {
        if (getActivity() != null) {
            setRefreshActionItemState(true);
            getLoaderManager().restartLoader(DEFAULT_LOADER_ID, null, this);
        }
    }

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file is created before the camera starts and its Uri is kept in captureUri,
        // so the result can be found even if the camera returns no data.
        File file = AsmfootUtils.getOutputMediaFile(getActivity(), AsmfootUtils.MediaType.PHOTO);
        captureUri = Uri.fromFile(file);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
    }

    private void pickPhoto() {
        // The picker returns the chosen item's Uri in the result intent's data.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, PICK_PHOTO_REQUEST_CODE);
    }

    private void takeVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File file = AsmfootUtils.getOutputMediaFile(getActivity(), AsmfootUtils.MediaType.VIDEO);
        captureUri = Uri.fromFile(file);
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // The limits are 30 seconds and 30 * 1024 * 1024 = 31,457,280 bytes, a long as the camera
        // reads it. Quality 1 asks MediaStore for high quality.
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 30L * 1024 * 1024);
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(takeVideoIntent, TAKE_VIDEO_REQUEST_CODE);
    }

    private void pickVideo() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("video/*");
        startActivityForResult(photoPickerIntent, PICK_VIDEO_REQUEST_CODE);
    }

    /**
     * Restarts the loader only if the current one is started, passing the current photos under
     * "photos", which onCreateLoader reads back.
     */
    private void loadMore() {
        Loader l = getLoaderManager().getLoader(DEFAULT_LOADER_ID);
        if (l.isStarted()) {
            Bundle args = new Bundle();
            // The cast needs the loader's list to be a Serializable implementation.
            args.putSerializable("photos", (Serializable) photos);
            getLoaderManager().restartLoader(DEFAULT_LOADER_ID, args, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For each request code, RESULT_OK starts PhotoUploadService with the Uri under
        // "photo_uri" for photos or "video_uri" for videos; canceled and failed results are only
        // logged.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // If the camera returns no Uri in data, the file passed as EXTRA_OUTPUT is used
                // instead.
                Uri photoUri = (data != null && data.getData() != null ? data.getData() : captureUri);
                Log.i(TAG, "Photo saved to " + photoUri);
                Intent service = new Intent(getActivity(), PhotoUploadService.class);
                service.putExtra("photo_uri", photoUri);
                getActivity().startService(service);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Canceled take photo");
            } else {
                Log.i(TAG, "Failed take photo");
            }
        } else if (requestCode == PICK_PHOTO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Picker results have no fallback file, so the Uri comes only from data.
                Uri photoUri = data.getData();
                Log.i(TAG, "Picked photo " + photoUri);
                Intent service = new Intent(getActivity(), PhotoUploadService.class);
                service.putExtra("photo_uri", photoUri);
                getActivity().startService(service);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Canceled pick photo");
            } else {
                Log.i(TAG, "Failed pick photo");
            }
        } else if (requestCode == PICK_VIDEO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri photoUri = data.getData();
                Log.i(TAG, "Picked video " + photoUri);
                Intent service = new Intent(getActivity(), PhotoUploadService.class);
                // The service gets only the extra key, not the request code, so a picked video
                // must use "video_uri".
                service.putExtra("video_uri", photoUri);
                getActivity().startService(service);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Canceled pick video");
            } else {
                Log.i(TAG, "Failed pick video");
            }
        } else if (requestCode == TAKE_VIDEO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Same fallback as for photos: the result Uri if present, otherwise captureUri.
                Uri videoUri = (data != null && data.getData() != null ? data.getData() : captureUri);
                Log.i(TAG, "Video saved to " + videoUri);
                Intent service = new Intent(getActivity(), PhotoUploadService.class);
                service.putExtra("video_uri", videoUri);
                getActivity().startService(service);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Canceled take video");
            } else {
                Log.i(TAG, "Failed take video");
            }
        }
    }

    /**
     * On the first call, builds the header and footer cells and wraps a new list adapter; later
     * calls keep those views and only give the wrapped adapter the new list, whose change notices
     * ReporterAdapter forwards to the grid.
     */
    private void setList(List<Photo> photos) {
        ReporterAdapter rAdapter = (ReporterAdapter) gridView.getAdapter();
        if (rAdapter == null) {
            // header
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Header and footer use the photo cell layout, so they match the grid; their state
            // icons are hidden.
            View headerView = inflater.inflate(R.layout.reporter_cell, null);
            ImageView headerImageView = (ImageView) headerView.findViewById(R.id.img_cell);
            ImageView headerStateImageView = (ImageView) headerView.findViewById(R.id.img_cell_state);
            headerImageView.setImageResource(R.drawable.add_icon);
            headerStateImageView.setVisibility(View.GONE);
            // footer
            View footerView = inflater.inflate(R.layout.reporter_cell, null);
            ImageView footerImageView = (ImageView) footerView.findViewById(R.id.img_cell);
            ImageView footerStateImageView = (ImageView) footerView.findViewById(R.id.img_cell_state);
            footerImageView.setImageResource(R.drawable.more);
            footerStateImageView.setVisibility(View.GONE);
            // grid
            gridView.setAdapter(new ReporterAdapter(adapterFor(photos), headerView, footerView));
        } else {
            // The cast holds because the only wrapped adapter ever set comes from adapterFor.
            ViewHoldingListAdapter<Photo> listAdapter = (ViewHoldingListAdapter<Photo>) rAdapter.getWrappedAdapter();
            listAdapter.setList(photos);
        }
    }

    /**
     * Builds the per-photo adapter: cells are inflated from reporter_cell and bound through
     * ReporterCellViewHolder.
     */
    protected ViewHoldingListAdapter<Photo> adapterFor(List<Photo> photos) {
        return new ViewHoldingListAdapter<Photo>(
            photos,
            ViewInflator.viewInflatorFor(getActivity(), R.layout.reporter_cell),
            ReflectiveHolderFactory.reflectiveFactoryFor(ReporterCellViewHolder.class)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be the GridView itself, since the view is cast directly.
        View view = inflater.inflate(R.layout.reporter_fragment, null);
        gridView = (GridView) view;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View reporterCell, int position, long id) {
                // With 3 photos, position 0 opens the source dialog, positions 1 to 3 open photos
                // 0 to 2, and position 4 is the "more" cell, which exists only while hasMorePhotos
                // is true.
                if (position == 0) {
                    showPickMediaSourceDialog();
                } else if (position == photos.size() + 1) {
                    loadMore();
                } else {
                    Photo photo = photos.get(position - 1);
                    Intent intent = new Intent(getActivity(), ReporterPagerActivity.class);
                    // The whole list and the chosen index are sent so the pager can page through
                    // all photos starting from the tapped one.
                    intent.putExtra("photos", (Serializable) photos);
                    intent.putExtra("position", position - 1);
                    startActivity(intent);
                    Log.i(TAG, "Selected photo " + photo.getId());
                }
            }
        });
        return view;
    }

    @Override
    public Loader<List<Photo>> onCreateLoader(int id, Bundle args) {
        // Stays null for the first load and for refresh; only loadMore puts a list in args.
        List<Photo> photos = null;
        if (args != null && args.containsKey("photos")) {
            photos = (List<Photo>) args.getSerializable("photos");
        }
        return new PhotoListLoader(getActivity(), client, photos);
    }

    @Override
    public void onLoadFinished(Loader<List<Photo>> photoListLoader, List<Photo> photos) {
        // Stored before the ID check, so item clicks always index the latest delivered list.
        this.photos = photos;
        Log.i(TAG, "Load reporter done " + photos.size());
        if (photoListLoader.getId() == DEFAULT_LOADER_ID) {
            // Pages hold 30 photos and the loader appends them, so the footer stays visible only
            // while every page came full: with 30 or 60 the "more" cell is shown; with 0, 29 or 31
            // it is hidden.
            hasMorePhotos = !photos.isEmpty() && photos.size() % 30 == 0;
            setList(photos);
            setRefreshActionItemState(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Photo>> photoListLoader) {
        setRefreshActionItemState(false);
    }

    /**
     * While refreshing, the refresh item's action view becomes the progress view; otherwise the
     * action view is cleared, bringing back the normal item.
     */
    public void setRefreshActionItemState(boolean refreshing) {
        if (mOptionsMenu == null) {
            return;
        }
        MenuItem refreshItem = mOptionsMenu.findItem(R.id.refresh);
        if (refreshItem != null) {
            if (refreshing) {
                if (mRefreshIndeterminateProgressView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    mRefreshIndeterminateProgressView = inflater.inflate(R.layout.actionbar_indeterminate_progress, null);
                }
                refreshItem.setActionView(mRefreshIndeterminateProgressView);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    /**
     * On each "photo_uploaded" broadcast, picks one of four toasts from the "success" and
     * "isVideo" extras, both false when missing (giving the photo error toast), then reloads the
     * list from scratch.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            if (intent != null) {
                boolean success = intent.getBooleanExtra("success", false);
                boolean isVideo = intent.getBooleanExtra("isVideo", false);
                Toast toast;
                if (success) {
                    toast = Toast.makeText(getActivity(), isVideo ? R.string.reporter_toast_video_success : R.string.reporter_toast_photo_success, Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(getActivity(), isVideo ? R.string.reporter_toast_video_error : R.string.reporter_toast_photo_error, Toast.LENGTH_LONG);
                }
                toast.show();
                Log.v(TAG, "Received photo uploaded");
                refresh();
            }
        }
    };

    /**
     * Wraps the photo adapter with the add cell at position 0 and the "more" cell at wrapped count
     * + 1, shifting every other position down by one.
     */
    private class ReporterAdapter extends BaseAdapter {

        private Adapter mWrappedAdapter;
        private View headerView;
        private View footerView;

        public ReporterAdapter(Adapter wrappedAdapter, View header, View footer) {
            mWrappedAdapter = wrappedAdapter;
            headerView = header;
            footerView = footer;
            // Forwards the wrapped adapter's change and invalidate events so the grid redraws when
            // the list is swapped.
            mWrappedAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public Object getItem(int position) {
            return
                    (position == 0) ? headerView : (position == mWrappedAdapter.getCount() + 1) ? footerView : mWrappedAdapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int id) {
            // Header and footer ids are the hash codes of their view objects; photo ids come from
            // the wrapped adapter.
            return (id == 0 || id == mWrappedAdapter.getCount() + 1) ? getItem(id).hashCode() : mWrappedAdapter.getItemId(id - 1);
        }

        @Override
        public int getCount() {
            // The "add" cell is always there, so an empty list gives 1 cell. With 5 photos the
            // count is 7, or 6 when hasMorePhotos is false, which drops the footer.
            return (!hasMorePhotos) ? mWrappedAdapter.getCount() +1 : mWrappedAdapter.getCount() + 2;
        }

        public int getViewTypeCount() {
            // Two extra view types keep the header and footer from being recycled as photo cells:
            // with one wrapped type, photos use 0, the header 1 and the footer 2.
            return mWrappedAdapter.getViewTypeCount() + 2;
        }

        public int getItemViewType(int position) {
            return (position == 0) ? mWrappedAdapter.getViewTypeCount() : (position == mWrappedAdapter.getCount() + 1) ? mWrappedAdapter.getViewTypeCount() + 1 : mWrappedAdapter.getItemViewType(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Header and footer always return the same view objects and ignore convertView; only
            // photo cells are recycled.
            return (position == 0) ? headerView : (position == mWrappedAdapter.getCount() + 1) ? footerView : mWrappedAdapter.getView(position - 1, convertView, parent);
        }

        public Adapter getWrappedAdapter() {
            return mWrappedAdapter;
        }
    }
}
