/*
 * Binds a Photo to a cell: loads its thumbnail from the server asynchronously, shows a play icon
 * for videos and a corner badge for pending or rejected items. The screen density is read once,
 * from the first holder constructed, and shared by all holders through a static field.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.madgag.android.listviews.ViewHolder;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Photo;

public class ReporterCellViewHolder implements ViewHolder<Photo> {
    /**
     * Null until the first holder is built; every later holder reuses that value.
     */
    private static Float density;

    private final ImageView imageView;
    private final ImageView stateImageView;
    private final ImageView playImageView;
    private final View cornerView;

    public ReporterCellViewHolder(View rootView) {
        if(density == null){
            density = rootView.getResources().getDisplayMetrics().density; 
        }
        imageView = (ImageView) rootView.findViewById(R.id.img_cell);
        stateImageView = (ImageView) rootView.findViewById(R.id.img_cell_state);
        playImageView = (ImageView) rootView.findViewById(R.id.img_cell_video);
        cornerView = rootView.findViewById(R.id.img_cell_corner);
    }

    @Override
    public void updateViewFor(Photo photo) {
        String url = null;
        // low density screens get the smaller image
        if(density < 1.0f){
            url = "http://www.club.example/reporter/" + photo.getImg100();
        } else { 
            url = "http://www.club.example/reporter/" + photo.getImg200();
        }
        playImageView.setVisibility(photo.isMovie() ? View.VISIBLE : View.GONE);
        // The loading drawable stays in place until the asynchronous download finishes.
        UrlImageViewHelper.setUrlDrawable(imageView, url, R.drawable.loading);
        // State 0 shows the corner with the pending badge, 1 hides both, 2 shows the rejected
        // badge; any other value leaves both views as the row last displayed them.
        switch(photo.getState()){
            case 0:
                cornerView.setVisibility(View.VISIBLE);
                stateImageView.setVisibility(View.VISIBLE);
                stateImageView.setImageResource(R.drawable.pending);
                break;
            case 1:
                cornerView.setVisibility(View.GONE);
                stateImageView.setVisibility(View.GONE);
                break;
            case 2:
                cornerView.setVisibility(View.VISIBLE);
                stateImageView.setVisibility(View.VISIBLE);
                stateImageView.setImageResource(R.drawable.rejected);
                break;
            default:
                break;
        }
    }

}
