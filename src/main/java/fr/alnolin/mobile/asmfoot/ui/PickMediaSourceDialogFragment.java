/*
 * Offers a list dialog of media sources (pick or capture a photo or video) and reports the choice
 * through a listener. getItems builds the rows and drops the two capture entries when the device
 * reports no camera. onCreateDialog wraps those rows in an icon-decorating adapter and maps a
 * tapped row back to its type constant. The listener is set from outside through setListener and
 * is kept only in a plain field, not saved with the fragment, so it must be set again after the
 * fragment is recreated; while it is null every callback is skipped.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import fr.alnolin.mobile.asmfoot.R;

public class PickMediaSourceDialogFragment extends SherlockDialogFragment {
    public static final String TAG = "Asmfoot/PickMediaSourceDialogFragment";

    /**
     * Type codes handed to the listener; they are fixed per action and independent of row
     * positions, which shift when the camera entries are removed.
     */
    public static final int PICK_MEDIA_SOURCE_PICK_PHOTO = 0;
    public static final int PICK_MEDIA_SOURCE_TAKE_PHOTO = 1;
    public static final int PICK_MEDIA_SOURCE_PICK_VIDEO = 2;
    public static final int PICK_MEDIA_SOURCE_TAKE_VIDEO = 3;

    private PickMediaSourceDialogListener listener;

    public PickMediaSourceDialogListener getListener() {
        return listener;
    }

    public void setListener(PickMediaSourceDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Returns two rows (pick photo, pick video) when a camera is reported missing, otherwise all
     * four in the order pick photo, take photo, pick video, take video; with no activity or no
     * PackageManager the camera check is skipped and all four are returned.
     */
    private PickMediaSourceItem[] getItems() {

        if (getActivity() != null) {
            PackageManager pm = getActivity().getPackageManager();
            if(pm != null && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
                return new PickMediaSourceItem[] {
                        new PickMediaSourceItem(getString(R.string.pick_media_dialog_pick_photo), R.drawable.ic_media_picture, PICK_MEDIA_SOURCE_PICK_PHOTO),
                        new PickMediaSourceItem(getString(R.string.pick_media_dialog_pick_video), R.drawable.ic_media_video, PICK_MEDIA_SOURCE_PICK_VIDEO),
                };
            }
        }

        return new PickMediaSourceItem[] {
                new PickMediaSourceItem(getString(R.string.pick_media_dialog_pick_photo), R.drawable.ic_media_picture, PICK_MEDIA_SOURCE_PICK_PHOTO),
                new PickMediaSourceItem(getString(R.string.pick_media_dialog_take_photo), R.drawable.ic_media_snap_picture, PICK_MEDIA_SOURCE_TAKE_PHOTO),
                new PickMediaSourceItem(getString(R.string.pick_media_dialog_pick_video), R.drawable.ic_media_video, PICK_MEDIA_SOURCE_PICK_VIDEO),
                new PickMediaSourceItem(getString(R.string.pick_media_dialog_take_video), R.drawable.ic_media_snap_video, PICK_MEDIA_SOURCE_TAKE_VIDEO),
        };
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Declared final so the click handler below indexes the very same array the adapter
        // displays, keeping row positions and items in step.
        final PickMediaSourceItem[] items = getItems();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Dialog dialog = builder
                .setTitle(R.string.pick_media_dialog_title)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(listener != null){
                            listener.onDialogCanceled(PickMediaSourceDialogFragment.this);
                        }
                    }

                })
                .setAdapter(new PickMediaSourceListAdapter(getActivity(), items), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null){
                            PickMediaSourceItem item = items[which];
                            listener.onDialogPickedSource(PickMediaSourceDialogFragment.this, item.getType());
                        }
                    }
                })
                .create();
        return dialog;
    }

    /**
     * DialogFragment sets itself as the dialog's cancel listener, so a cancel arrives here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null){
            listener.onDialogCanceled(this);
        }
    }

    /**
     * Host callback; onDialogPickedSource receives one of the PICK_MEDIA_SOURCE_ constants rather
     * than a row index.
     */
    public static interface PickMediaSourceDialogListener {
        public void onDialogPickedSource(DialogFragment dialog, int which);
        public void onDialogCanceled(DialogFragment dialog);
    }

    /**
     * Immutable row model; toString returns the label so ArrayAdapter's default text binding shows
     * it.
     */
    private static class PickMediaSourceItem {
        private final String text;
        private final int icon;
        private final int type;

        public PickMediaSourceItem(String text, int icon, int type) {
            this.text = text;
            this.icon = icon;
            this.type = type;
        }

        public int getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        private int getType() {
            return type;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static class PickMediaSourceListAdapter extends ArrayAdapter<PickMediaSourceItem> {

        public PickMediaSourceListAdapter(Context context, PickMediaSourceItem[] objects) {
            // The text view id tells ArrayAdapter which view inside the row layout receives each
            // item's toString text.
            super(context, R.layout.pick_media_source_list_item, R.id.tv_pick_media_source_text, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires the row layout's root view itself to be that TextView, since the
            // icon is attached directly to the returned row.
            TextView row = (TextView)super.getView(position, convertView, parent);
            PickMediaSourceItem item = this.getItem(position);
            // Set on every bind so a recycled row never keeps the previous item's icon; the zeros
            // leave the top, right and bottom sides without a drawable.
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
            return row;
        }
    }
}
