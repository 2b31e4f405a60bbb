/*
 * Lists players under section headers. A JoueurListLoader supplies one raw list that mixes Joueur
 * and Section objects in display order. A two-type adapter draws a header for each section and a
 * player row for each player, and it disables the headers. Tapping a player extracts the players
 * alone from the stored list and opens ResourcePagerActivity on them at the tapped player's index.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.madgag.android.listviews.ReflectiveHolderFactory;
import com.madgag.android.listviews.ViewCreator;
import com.madgag.android.listviews.ViewFactory;
import com.madgag.android.listviews.ViewHolderFactory;
import com.madgag.android.listviews.ViewHoldingListAdapter;
import com.madgag.android.listviews.ViewInflator;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Joueur;
import fr.alnolin.mobile.asmfoot.core.Section;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JoueurListFragment extends ListLoadingFragment<Object> {

	/**
	 * Adds section rows to the player adapter: the item's class picks the view type, the factory
	 * that draws it, and whether the row is clickable.
	 */
	private static class JoueurViewHoldingListAdapter extends ViewHoldingListAdapter {

		public static final int JOUEUR_TYPE = 0;
		public static final int SECTION_TYPE = 1;

		private final ViewFactory<Section> sectionViewFactory;

		private JoueurViewHoldingListAdapter(final Context context, final List itemList, final ViewCreator c,
				final ViewHolderFactory vhf) {
			super(itemList, c, vhf);
			sectionViewFactory = new ViewFactory<Section>(ViewInflator.viewInflatorFor(context, R.layout.section_list_item),
					ReflectiveHolderFactory.reflectiveFactoryFor(SectionViewHolder.class));
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// ListView hands back only convertViews of the same view type, so a recycled section
			// view never reaches the player factory, nor the reverse.
			return getItemViewType(position) == SECTION_TYPE ? sectionViewFactory.getView(view, (Section) getItem(position)) :
					super.getView(position, view, viewGroup);
		}

		@Override
		public View getDropDownView(int index, View convertView, ViewGroup parent) {
			return getItemViewType(index) == SECTION_TYPE ? sectionViewFactory.getView(convertView, (Section) getItem(index)) :
					super.getDropDownView(index, convertView, parent);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes ListView consult isEnabled row by row, so section headers
			// cannot be clicked.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position) instanceof Joueur;
		}

		@Override
		public int getViewTypeCount() {
			// This must match the distinct values getItemViewType returns, here 0 and 1.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Object object = getItem(position);
			// Anything that is not a Joueur is treated as a Section and is cast as one in getView.
			return object instanceof Joueur ? JOUEUR_TYPE : SECTION_TYPE;
		}
	}

	private AsmfootClient client;
	/**
	 * The full loaded list, sections included, kept for building the pager's list on click.
	 */
	private List joueurs;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		client = AsmfootClient.from(getActivity().getApplication());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onLoadFinished(Loader<List<Object>> loader, List<Object> items) {
		joueurs = items;
		super.onLoadFinished(loader, items);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			EasyTracker.getTracker().trackView("/equipe");
		} catch (Exception e) {
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set background
		view.setBackgroundResource(R.color.background_light);
		getListView().setBackgroundResource(R.color.background_light);
		getListView().setCacheColorHint(getResources().getColor(R.color.background_light));
		getListView().setDivider(getResources().getDrawable(R.drawable.abs__list_divider_holo_light));
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		// Sections are disabled, and this type check also keeps a non-Joueur from being cast.
		int type = getListAdapter().getItemViewType(position);
		if (type == JoueurViewHoldingListAdapter.JOUEUR_TYPE) {
			Joueur selected = (Joueur) getListAdapter().getItem(position);

			// Show detail in pager view
			List<Joueur> joueursOnly = new ArrayList<Joueur>();
			// For [sectionA, j1, j2, sectionB, j3], tapping position 4 gives joueursOnly [j1, j2,
			// j3] and pager position 2.
			for (Object obj : joueurs) {
				if (obj instanceof Joueur) {
					joueursOnly.add((Joueur) obj);
				}
			}
			Intent intent = new Intent(getActivity(), ResourcePagerActivity.class);
			intent.putExtra("resources", (Serializable) joueursOnly);
			// indexOf returns the first element equal to the selected one, which gives its place
			// among the players only.
			intent.putExtra("position", joueursOnly.indexOf(selected));
			startActivity(intent);
		}
	}

	@Override
	public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
		return new JoueurListLoader(getActivity(), client);
	}

	@Override
	protected ViewHoldingListAdapter<Joueur> adapterFor(List items) {
		return new JoueurViewHoldingListAdapter(getActivity(), items,
				ViewInflator.viewInflatorFor(getActivity(), R.layout.joueur_list_item),
				ReflectiveHolderFactory.reflectiveFactoryFor(JoueurViewHolder.class));
	}
}
