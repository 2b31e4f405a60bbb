/*
 * Binds one Debrief to a list row. The title is prefixed with a short weekday and day/month and
 * shown in a coloured span. The formatter is built once per class and shared by every holder.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.madgag.android.listviews.ViewHolder;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Debrief;
import fr.alnolin.mobile.core.utils.Utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class DebriefViewHolder implements ViewHolder<Debrief> {

	private static final SimpleDateFormat SIMPLE_DATE_FORMAT;

	static {
		// Index 0 is blank because Calendar weekday constants start at 1 (SUNDAY); a day 5 of
		// month 7 that falls on Calendar.MONDAY, index 2, formats as "Lun 05/07".
		String[] sDaysShort = new String[] { "", "Dim", "Lun", "Mar", "Mer", "Jeu", "Ven", "Sam" };
		DateFormatSymbols dfs = new DateFormatSymbols();
		dfs.setShortWeekdays(sDaysShort);
		SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEE dd/MM", dfs);
	}

	private final TextView titleText;
	private final TextView animatorsText;
	private final TextView descriptionText;
	private final int textColor;

	public DebriefViewHolder(View view) {
		titleText = (TextView) view.findViewById(R.id.tv_debrief_title);
		animatorsText = (TextView) view.findViewById(R.id.tv_debrief_animators);
		descriptionText = (TextView) view.findViewById(R.id.tv_debrief_description);
		textColor = view.getResources().getColor(R.color.text_dark);
	}

	@Override
	public void updateViewFor(Debrief debrief) {
		String date = SIMPLE_DATE_FORMAT.format(debrief.getDate()) + " - ";
		SpannableString title = new SpannableString(date + debrief.getTitre());
		// Only the date prefix, including the " - " separator, takes textColor; the title text
		// keeps the view's own colour.
		title.setSpan(new ForegroundColorSpan(textColor), 0, date.length(), 0);
		titleText.setText(title);
		animatorsText.setText(debrief.getAnim());
		// The animators line is hidden when empty, so no blank line is left in the row.
		animatorsText.setVisibility(Utils.isStringEmpty(debrief.getAnim()) ? View.GONE : View.VISIBLE);
		descriptionText.setText(debrief.getDescription());
	}
}
