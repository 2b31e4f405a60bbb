/*
 * Wraps the list adapter so every row gets a background drawable picked by row parity plus a fixed
 * padding. Both are applied after the superclass has created or recycled the row view.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.madgag.android.listviews.ViewCreator;
import com.madgag.android.listviews.ViewHolderFactory;
import com.madgag.android.listviews.ViewHoldingListAdapter;

import fr.alnolin.mobile.asmfoot.R;

import java.util.List;

public class AlternatingColorListAdapter<V> extends ViewHoldingListAdapter<V> {

	/**
	 * Drawable resource ids, not colour values. Even positions get bgPrimary and odd positions get
	 * bgSecondary. The Resources argument is not used to resolve them.
	 */
	private final int bgPrimary;
	private final int bgSecondary;

	public AlternatingColorListAdapter(Resources resources, List<V> list,
			ViewCreator vInflator,
			ViewHolderFactory<V> holderFactory) {
		super(list, vInflator, holderFactory);
		bgPrimary = R.drawable.abs__list_selector_holo_light;
		bgSecondary = R.drawable.abs__list_selector_disabled_holo_light;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (position % 2 == 0) {
			v.setBackgroundResource(bgPrimary);
		} else {
			v.setBackgroundResource(bgSecondary);
		}
		// Padding is set after the background because setting a background drawable can replace
		// the view's padding. 8dp becomes 16px at density 2.0.
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, v.getResources().getDisplayMetrics());
		v.setPadding(padding, padding, padding, padding);
		return v;
	}
}
