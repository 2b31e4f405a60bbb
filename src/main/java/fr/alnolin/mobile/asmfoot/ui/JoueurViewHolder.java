/*
 * Binds one player to a list row: the nationality flag, the name, and a shared slot that shows
 * either an injury or suspension badge or the shirt number, never both.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.madgag.android.listviews.ViewHolder;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Joueur;
import fr.alnolin.mobile.core.utils.Utils;

import java.util.Locale;

public class JoueurViewHolder implements ViewHolder<Joueur> {
	
	private final ImageView countryImage;
	private final ImageView infirmerieImage;
	private final TextView numberText;
	private final TextView nameText;

    public JoueurViewHolder(View v) {
    	countryImage = (ImageView) v.findViewById(R.id.iv_joueur_nationality);
    	infirmerieImage = (ImageView) v.findViewById(R.id.iv_joueur_infirmerie);
    	numberText = (TextView) v.findViewById(R.id.tv_joueur_number);
    	nameText = (TextView) v.findViewById(R.id.tv_joueur_name);
    }

    @Override
    public void updateViewFor(Joueur j) {
    	UrlImageViewHelper.setUrlDrawable(countryImage, j.getPaysImg());
    	// Any injury text or suspension image swaps the number for the badge; each branch sets
    	// both visibilities, so a reused row never keeps the previous player's state.
    	if (!Utils.isStringEmpty(j.getBlessure()) || !Utils.isStringEmpty(j.getSuspenduImg())) {
    		numberText.setVisibility(View.GONE);
    		infirmerieImage.setVisibility(View.VISIBLE);
    		// Injury takes priority over suspension; its image name comes from getInfImg, and the
    		// injury text only selects this branch.
    		if (!Utils.isStringEmpty(j.getBlessure())) {
    			UrlImageViewHelper.setUrlDrawable(infirmerieImage, "http://www.club.example/img/" + j.getInfImg());
    		} else {
    			UrlImageViewHelper.setUrlDrawable(infirmerieImage, "http://www.club.example/img/" + j.getSuspenduImg());
    		}
    	} else {
    		infirmerieImage.setVisibility(View.GONE);
    		// A null or zero number shows a blank, e.g. 0 gives "" and 10 gives "10".
    		if (j.getNumero() != null && j.getNumero() != 0) {
    			numberText.setText(j.getNumero().toString());
    		} else {
    			numberText.setText("");
    		}
    		numberText.setVisibility(View.VISIBLE);
    	}
    	// The surname is upper-cased with French rules and followed by the first name.
    	nameText.setText(j.getNom().toUpperCase(Locale.FRANCE) + " " + j.getPrenom());
    }

}
