/*
 * Shows one partner's details on a page: logo, name, address, activity, promotion and web address,
 * with the web row opening the address when tapped. The partner arrives as a serializable argument
 * under the key "position", set by the pager adapter, and is read in onCreateView because that
 * callback runs before onActivityCreated. A page view is tracked on start using the partner's own
 * track path.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Partenaire;
import fr.alnolin.mobile.core.utils.Utils;

public class PartenaireDetailFragment extends SherlockFragment {
	
	private static final String TAG = "PartenaireDetailFragment";
	
    private ImageView logoImageView;
    private TextView nameText;
    private TextView addressText;
    private TextView activityText;
    private TextView promoText;
    private LinearLayout webLayout;
    private TextView webText;
    
	/**
	 * Set from the arguments and read by the click listener and onStart; it is null when the
	 * argument is absent, and the text fields then stay empty.
	 */
	private Partenaire partenaire;
	
   /**
    * The framework needs a public no-argument constructor to recreate the fragment, so the data
    * travels through setArguments instead.
    */
   public PartenaireDetailFragment() {
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "Creating partenaire detail fragment");
		// Reads the argument again; onCreateView has already set this field by the time this runs.
		partenaire = (Partenaire) getArguments().getSerializable("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "About to create view for partenaire detail fragement");
    	View root = inflater.inflate(R.layout.partenaire_detail_view, container, false);
        logoImageView = (ImageView) root.findViewById(R.id.iv_partenaire_logo);
        nameText = (TextView) root.findViewById(R.id.tv_partenaire_name_value);
        addressText = (TextView) root.findViewById(R.id.tv_partenaire_address_value);
        activityText = (TextView) root.findViewById(R.id.tv_partenaire_activity_value);
        promoText = (TextView) root.findViewById(R.id.tv_partenaire_promo_value);
        webLayout = (LinearLayout) root.findViewById(R.id.ll_parternaire_web);
        webText = (TextView) root.findViewById(R.id.tv_partenaire_web_value);
        
		// The key is "position", but it holds the partner object itself, not an index.
		partenaire = (Partenaire) getArguments().getSerializable("position");
		if (partenaire != null) {
			// Populate the resource details.
			if (!Utils.isStringEmpty(partenaire.getLogo())) {
	    		UrlImageViewHelper.setUrlDrawable(logoImageView, "http://www.club.example/" + partenaire.getLogo());
	    	}
			nameText.setText(partenaire.getName());
			addressText.setText(partenaire.getAddress());
			activityText.setText(partenaire.getActivity());
			promoText.setText(partenaire.getPromo());
			webText.setText(partenaire.getWeb());
			// The web row becomes clickable only when an address is present. The click opens it in
			// whatever app handles ACTION_VIEW, and does nothing when none does.
			if (!Utils.isStringEmpty(partenaire.getWeb())) {
				webLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
				        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(partenaire.getWeb()));
				        browseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				        try {
				            getActivity().startActivity(browseIntent);
				        } catch (ActivityNotFoundException e) {
				            Log.w(TAG, "No app opens " + partenaire.getWeb(), e);
				        }
					}
				});
			}
		}

        return root;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Start tracking the page view.
        try {
            // Any failure here, including a null partner when the argument is missing, is
            // swallowed, so tracking never stops the page from starting.
            EasyTracker.getTracker().trackView(partenaire.getTrackPath());
        } catch (Exception e) {}
    }

}
