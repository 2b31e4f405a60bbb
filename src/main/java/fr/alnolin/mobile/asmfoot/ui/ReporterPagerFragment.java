/*
 * Shows one photo or video as a page: newInstance puts the Photo in the fragment's arguments,
 * onCreate reads it back, and onCreateView fills the page from it. The image loads from the server
 * with a spinner shown until the loader reports done; videos also get a play button that opens
 * VideoPlayerActivity with the movie's URL, and pending or rejected items get a state banner.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Photo;

public class ReporterPagerFragment extends SherlockFragment {

    /**
     * Null if the arguments lack a photo; onCreateView uses it without a check, so pages must be
     * made through newInstance.
     */
    private Photo photo;

    public static ReporterPagerFragment newInstance(Photo photo) {
        ReporterPagerFragment fragment = new ReporterPagerFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the photo survives when the framework recreates the fragment.
        args.putSerializable("photo", photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = (getArguments() != null ? (Photo) getArguments().getSerializable("photo") : null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (photo != null) {
            try {
                // Tracking exceptions are swallowed so analytics cannot break onStart.
                EasyTracker.getTracker().trackView(photo.getTrackPath());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reporter_page_fragment, container, false);
        v.setFocusable(false);

        ImageView imageView = (ImageView) v.findViewById(R.id.iv_reporter_image);
        final View stateView = v.findViewById(R.id.ll_reporter_state);
        TextView stateTextView = (TextView) v.findViewById(R.id.tv_reporter_state);
        ImageView stateImageView = (ImageView) v.findViewById(R.id.iv_reporter_state);
        ImageView playImageView = (ImageView) v.findViewById(R.id.iv_reporter_video);
        final ProgressBar loadingProgressBar = (ProgressBar) v.findViewById(R.id.pb_reporter_loading);

        // The play button is shown, and made clickable, only for movies.
        playImageView.setVisibility(photo.isMovie() ? View.VISIBLE : View.GONE);
        if (photo.isMovie()) {
            playImageView.setClickable(true);
            playImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photo.isMovie()) {
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        // The video URL is the same fixed base as the image URL plus the movie
                        // name.
                        intent.putExtra("URL", "http://www.club-site.example/reporter/" + photo.getMovie());
                        startActivity(intent);
                    }
                }
            });
        }

        // 0: pending, 1: accepted, 2: rejected
        switch (photo.getState()) {
            // A state matching none of the cases leaves the banner with the visibility set in the
            // layout.
            case 0:
                stateTextView.setText(photo.isMovie() ? R.string.reporters_video_pending : R.string.reporters_photo_pending);
                stateImageView.setImageResource(R.drawable.pending);
                stateView.setVisibility(View.VISIBLE);
                break;
            case 1:
                stateView.setVisibility(View.GONE);
                break;
            case 2:
                stateTextView.setText(photo.isMovie() ? R.string.reporters_video_rejected : R.string.reporters_photo_rejected);
                stateImageView.setImageResource(R.drawable.rejected);
                stateView.setVisibility(View.VISIBLE);
                break;
        }
        // The spinner is shown before the request starts and hidden from the helper's callback
        // once the load finishes, whether from the network or from the cache.
        loadingProgressBar.setVisibility(View.VISIBLE);
        UrlImageViewHelper.setUrlDrawable(imageView, "http://www.club-site.example/reporter/" + photo.getImg(), new UrlImageViewCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                loadingProgressBar.setVisibility(View.GONE);
            }
        });

        return v;
    }

}
