/*
 * Binds one Article to a brève row. It sets a subject line prefixed by a coloured short date, and
 * a title that is bold for important items. The date formatter is built once for the class, with
 * custom short weekday names.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.madgag.android.listviews.ViewHolder;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Article;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class BreveViewHolder implements ViewHolder<Article> {

	private final static SimpleDateFormat SIMPLE_DATE_FORMAT;

	static {
		// Use custom DateFormatSymbols for slightly different weekdays
		String[] shortWeekdays = new String[] {
				"", "Dim", "Lun", "Mar", "Mer", "Jeu", "Ven", "Sam" }; 
		DateFormatSymbols symbols = new DateFormatSymbols();
		symbols.setShortWeekdays(shortWeekdays);
		// The short-weekday array is indexed by Calendar day-of-week constants, which start at 1
		// (Sunday). So index 0 is unused and left empty.
		SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEE dd/MM", symbols);
	}

	private final TextView titleText;
	private final TextView subjectText;
	private final int dateColor;

	public BreveViewHolder(View v) {
		dateColor = v.getResources().getColor(R.color.breve_date_text);
		subjectText = (TextView) v.findViewById(R.id.tv_breve_subject);
		titleText = (TextView) v.findViewById(R.id.tv_breve_title);
	}

	@Override
	public void updateViewFor(Article item) {
		// The prefix is weekday, day/month, then " - ", which is 12 characters with a three-letter
		// weekday. Only that range gets dateColor; the subject after it keeps the default colour.
		String dateString = SIMPLE_DATE_FORMAT.format(item.getDate()) + " - ";
		SpannableString span = new SpannableString(dateString + item.getSujet());
		span.setSpan(new ForegroundColorSpan(dateColor), 0, dateString.length(), 0);
		subjectText.setText(span);
		titleText.setText(item.getTitre());
		// getImportant may be null, so it is checked before unboxing. The typeface is always
		// reset, because recycled rows would otherwise keep bold from an earlier item.
		if (item.getImportant() != null && item.getImportant() == true) {
			titleText.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			titleText.setTypeface(Typeface.DEFAULT);
		}
	}

}
