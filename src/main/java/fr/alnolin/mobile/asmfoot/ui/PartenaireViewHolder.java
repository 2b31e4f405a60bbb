/*
 * Binds a partner's name and logo to a row of the partner list.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.madgag.android.listviews.ViewHolder;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Partenaire;

public class PartenaireViewHolder implements ViewHolder<Partenaire> {
	
	private final TextView nameText;
	private final ImageView logoImage;

    public PartenaireViewHolder(View v) {
    	nameText = (TextView) v.findViewById(R.id.tv_partenaire);
    	logoImage = (ImageView) v.findViewById(R.id.iv_partenaire);
    }

    @Override
	public void updateViewFor(Partenaire partenaire) {
    	nameText.setText(partenaire.getName());
    	// Unlike the detail page, no emptiness check guards the logo path here; the base address
    	// is prefixed to whatever path is set.
    	UrlImageViewHelper.setUrlDrawable(logoImage, "http://www.club.example/" + partenaire.getLogo());
	}

}
