/*
 * Binds one Classement row: rank, team logo and name, points, and the match counts and difference.
 * It recolours the whole row on each bind, with a fixed colour for the team named "monaco" and
 * alternating colours by rank for the others. A separator view is shown on two specific ranks.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.madgag.android.listviews.ViewHolder;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Classement;

public class ClassementViewHolder implements ViewHolder<Classement> {

	/**
	 * The row root is kept so updateViewFor can set the background of the whole row, not just one
	 * child.
	 */
	private final View view;
	private final TextView rankText;
	private final ImageView teamImage;
	private final TextView teamText;
	private final TextView pointText;
	private final TextView dayText;
	private final TextView victoryText;
	private final TextView tieText;
	private final TextView defeatText;
	private final TextView diffText;
	private final View separatorView;

	/**
	 * Resolved once per holder, so each bind only applies a stored colour.
	 */
	private final int monacoBackgroundColor;
	private final int itemBackgroundColor;
	private final int itemAlternateBackgroundColor;

	public ClassementViewHolder(View v) {
		view = v;
		rankText = (TextView) v.findViewById(R.id.tv_classement_rank);
		teamImage = (ImageView) v.findViewById(R.id.iv_classement_team);
		teamText = (TextView) v.findViewById(R.id.tv_classement_team);
		pointText = (TextView) v.findViewById(R.id.tv_classement_point);
		dayText = (TextView) v.findViewById(R.id.tv_classement_day);
		victoryText = (TextView) v.findViewById(R.id.tv_classement_victory);
		tieText = (TextView) v.findViewById(R.id.tv_classement_tie);
		defeatText = (TextView) v.findViewById(R.id.tv_classement_defeat);
		diffText = (TextView) v.findViewById(R.id.tv_classement_diff);
		separatorView = v.findViewById(R.id.v_classement_separator);
		
		Resources res = v.getResources();
		monacoBackgroundColor = res
				.getColor(R.color.classement_monaco_background);
		itemBackgroundColor = res.getColor(R.color.list_item_background);
		itemAlternateBackgroundColor = res.getColor(R.color.list_item_background_alternate);
	}

	@Override
	public void updateViewFor(Classement item) {
		// The numeric fields are boxed and converted with toString, so a null value in any of them
		// throws here. Rank 5 is shown as "5.".
		rankText.setText(item.getRang().toString() + ".");
		UrlImageViewHelper.setUrlDrawable(teamImage,"http://www.asmfoot.fr/upload/"
				+ item.getTeam().getImgMoyenne());
		teamText.setText(item.getTeam().getNom());
		pointText.setText(item.getPoints().toString());
		dayText.setText(item.getJournee().toString());
		victoryText.setText(item.getVictoire().toString());
		tieText.setText(item.getNul().toString());
		defeatText.setText(item.getDefaite().toString());
		diffText.setText(item.getDiff().toString());

		// Matched case-insensitively on the team name; this overrides the alternating colour.
		if (item.getTeam().getNom().equalsIgnoreCase("monaco")) {
			view.setBackgroundColor(monacoBackgroundColor);
		} else {
			// Even ranks get itemBackgroundColor and odd ranks the alternate one, so rank 4 and
			// rank 5 differ. The parity comes from the rank, not the list position.
			view.setBackgroundColor(item.getRang() % 2 == 0 ? itemBackgroundColor
					: itemAlternateBackgroundColor);
		}

		// Visibility is set in both branches because recycled rows would otherwise keep a
		// separator from an earlier rank.
		if (item.getRang() == 3 || item.getRang() == 17) {
			separatorView.setVisibility(View.VISIBLE);
		} else {
			separatorView.setVisibility(View.GONE);
		}

	}
}
