/*
 * Shows the list of brèves (news items) with a header of three highlighted "selection" articles
 * and a "load more" footer. It drives two loaders through one callback set, told apart by id:
 * SelectionListLoader fills the header, and BreveListLoader fills the list under
 * DEFAULT_LOADER_ID. Clicking the footer restarts the list loader with the articles already shown.
 * Clicking a row or the big header image opens ResourcePagerActivity with a list of articles and a
 * start position. The header is redrawn whenever its view or its data arrives, whichever comes
 * last.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.madgag.android.listviews.ReflectiveHolderFactory;
import com.madgag.android.listviews.ViewHoldingListAdapter;
import com.madgag.android.listviews.ViewInflator;

import fr.alnolin.mobile.asmfoot.AsmfootUtils;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Article;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.core.AsyncLoader;
import fr.alnolin.mobile.core.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BreveListFragment extends ListLoadingFragment<Article> {

	private static final String TAG = "BreveListFragment";

	/**
	 * Must differ from DEFAULT_LOADER_ID, since onCreateLoader and onLoadFinished route everything
	 * else to the brève list loader.
	 */
	private static final int SELECTION_LOADER_ID = 69;

	private AsmfootClient client;

	/**
	 * selection feeds the header and articles holds the last list the brève loader delivered. Both
	 * stay null until their loader finishes.
	 */
	private List<Article> selection;
	private List<Article> articles;

	/**
	 * Index into selection of the article shown large in the header; the thumbnail listeners only
	 * ever set 0, 1 or 2.
	 */
	private int currentSelection;

	/**
	 * Kept across view recreation, so these views are inflated only once per fragment instance.
	 */
	private View header;
	private View footer;

	private ProgressBar loadMoreProgressBar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both loaders are built with client in onCreateLoader, so it is assigned before the
		// superclass call and before initLoader.
		client = AsmfootClient.from(getActivity().getApplication());
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(SELECTION_LOADER_ID, null, this);
		currentSelection = 0;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setBackgroundResource(R.color.background_light);
		getListView().setCacheColorHint(getResources().getColor(R.color.background_light));
		getListView().setDivider(getResources().getDrawable(R.drawable.abs__list_divider_holo_light));

		// Inflate Header and Footer views
		if (header == null || footer == null) {
			// Inflated without a parent because the ListView adopts them through addHeaderView and
			// addFooterView.
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			header = inflater.inflate(R.layout.selection_list_item, null);
			footer = inflater.inflate(R.layout.load_more_list_item, null);

			// The bar's visibility doubles as the "load in progress" flag: onListItemClick only
			// starts a load when it is GONE, and onLoadFinished hides it again.
			loadMoreProgressBar = (ProgressBar) footer
					.findViewById(R.id.pb_load_more);
		}

		// Does nothing until selection has arrived; onLoadFinished calls it again in that case.
		configureHeader();

		// Add Footer and Header
        ListView listView = getListView();
        // With one header and one footer, the header is position 0 and the footer is position
        // getCount() - 1, which onListItemClick relies on.
        listView.addFooterView(footer);
        listView.addHeaderView(header);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the adapter so the list view being destroyed does not keep it.
		setListAdapter(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Any analytics failure is swallowed so it cannot break the fragment's start.
			EasyTracker.getTracker().trackView("/breves");
		} catch (Exception e) {
		}
	}

	@Override
	public void onLoadFinished(Loader<List<Article>> loader,
			List<Article> breves) {
		// Selection results only refresh the header. Brève results replace articles and go to the
		// superclass, which builds the list adapter through adapterFor.
		if (loader.getId() == SELECTION_LOADER_ID) {
			selection = breves;
			configureHeader();
		} else {
			articles = breves;
			if (loadMoreProgressBar != null
					&& loadMoreProgressBar.getVisibility() == View.VISIBLE) {
				loadMoreProgressBar.setVisibility(View.GONE);
			}
			super.onLoadFinished(loader, breves);
		}
	}

	@Override
	public Loader<List<Article>> onCreateLoader(int id, Bundle args) {
		AsyncLoader<List<Article>> loader;
		if(id == SELECTION_LOADER_ID) {
			// The selection loader ignores args; only the brève loader reads the "breves" entry.
			loader = new SelectionListLoader(getActivity(), client);
		} else {
			List<Article> list = null;
			if (args != null && args.containsKey("breves")) {
				// A null list (first load or refresh) lets BreveListLoader start with no maxId.
				list = (List<Article>) args.getSerializable("breves");
			}
			loader = new BreveListLoader(getActivity(), client, list);
		}
		return loader;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions count the header, so 0 is the header, the last one is the footer, and real
		// articles sit in between.
		if (position == 0) {
			// Header
			Log.d(TAG, "Header clicked");
		} else if (position == l.getCount() - 1) {
			// Footer
			Log.d(TAG, "Footer clicked");
			// Start new Loader
			@SuppressWarnings("unchecked")
			Loader<List<Article>> loader = getLoaderManager()
					.getLoader(DEFAULT_LOADER_ID);
			// A new page is requested only when the current loader is started and no load is
			// already showing the progress bar. This prevents a second restart while one is
			// pending.
			if (loader.isStarted() && loadMoreProgressBar != null
					&& loadMoreProgressBar.getVisibility() == View.GONE) {
				Bundle bundle = new Bundle();
				// BreveListLoader takes maxId from the last element of this list.
				bundle.putSerializable("breves", (Serializable) articles);
				getLoaderManager().restartLoader(DEFAULT_LOADER_ID, bundle, this);
				loadMoreProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			// Normal breve
			Intent intent = new Intent(getActivity(), ResourcePagerActivity.class);
			// The viewer gets the whole loaded list; position - 1 removes the header, so row 1
			// opens article 0.
			intent.putExtra("resources",
					(Serializable) articles);
			intent.putExtra("position",
					position - 1);
			startActivity(intent);
		}
	}

	@Override
	protected ViewHoldingListAdapter<Article> adapterFor(
			List<Article> loaderData) {
		return new ViewHoldingListAdapter<Article>(loaderData,
				ViewInflator.viewInflatorFor(getActivity(),
						R.layout.breve_list_item),
				ReflectiveHolderFactory.reflectiveFactoryFor(BreveViewHolder.class));
	}

	private void configureHeader() {
		// Three entries are required because the header has three fixed thumbnails reading indexes
		// 0 to 2.
		if (header != null && selection != null && selection.size() >= 3) {
			refreshCurrentSelection();
			ImageView bigImage = (ImageView) header.findViewById(
					R.id.iv_selection_big);
			bigImage.setClickable(true);
			bigImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// Opens the redirect directly when the current article has a non-HTML redirect
					// that AsmfootUtils can resolve to an intent. Otherwise it falls through to
					// the viewer.
					Article currentSelectionArticle = selection
							.get(currentSelection);
					if (!Utils.isStringEmpty(currentSelectionArticle.getRedir())) {
						String url = AsmfootUtils.rewriteUrl(currentSelectionArticle.getRedir());
						if (!AsmfootUtils.isHtmlUrlType(url)) {
							Intent intent = AsmfootUtils.resolveUrl(getActivity(), url);
							if (intent != null) {
								startActivity(intent);
								return;
							}
						}
					}
					// The viewer gets the selection articles without non-HTML redirects, and the
					// current one. The start position is looked up in this filtered list, not in the
					// selection.
					List<Article> newSelection = new ArrayList<Article>();
					// For example, with selection [A, B, C], B redirecting to a non-HTML URL and C
					// current, newSelection is [A, C] and the position passed is 1.
					for (Article selected : selection) {
						if (!Utils.isStringEmpty(selected.getRedir())) {
							// Non-HTML redirects are left out of the viewer, but for the current one
							String url = AsmfootUtils.rewriteUrl(selected.getRedir());
							if (!AsmfootUtils.isHtmlUrlType(url) && selected != currentSelectionArticle) {
								continue;
							}
						}
						newSelection.add(selected);
					}
					
					// Launch viewer
					Intent intent = new Intent(getActivity(),
							ResourcePagerActivity.class);
					intent.putExtra("resources",
							(Serializable) newSelection);
					intent.putExtra("position",
							newSelection.indexOf(currentSelectionArticle));
					startActivity(intent);
				}
			});

			ImageView smallImage1 = (ImageView) header.findViewById(
					R.id.iv_selection_small_1);
			smallImage1.setClickable(true);
			smallImage1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// A thumbnail click only changes which article fills the big header area; it
					// opens nothing.
					currentSelection = 0;
					refreshCurrentSelection();
				}
			});
			// Image URLs are built by appending the article's img value to the fixed upload path;
			// the same prefix is used for the big image.
			UrlImageViewHelper.setUrlDrawable(smallImage1,
					"http://www.asmfoot.fr/upload/" + selection.get(0).getImg());

			ImageView smallImage2 = (ImageView) header.findViewById(
					R.id.iv_selection_small_2);
			smallImage2.setClickable(true);
			smallImage2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					currentSelection = 1;
					refreshCurrentSelection();
				}
			});
			UrlImageViewHelper.setUrlDrawable(smallImage2,
					"http://www.asmfoot.fr/upload/" + selection.get(1).getImg());

			ImageView smallImage3 = (ImageView) header.findViewById(
					R.id.iv_selection_small_3);
			smallImage3.setClickable(true);
			smallImage3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					currentSelection = 2;
					refreshCurrentSelection();
				}
			});
			UrlImageViewHelper.setUrlDrawable(smallImage3,
					"http://www.asmfoot.fr/upload/" + selection.get(2).getImg());
		}
	}

	private void refreshCurrentSelection() {
		// Repeats configureHeader's guard because the thumbnail listeners call it directly. The
		// three-item check keeps currentSelection (0 to 2) in range.
		if (header != null && selection != null && selection.size() >= 3) {
			TextView selectionSubtitle = (TextView) header
					.findViewById(R.id.tv_selection_subtitle);
			TextView selectionTitle = (TextView) header
					.findViewById(R.id.tv_selection_title);
			TextView selectionDescription = (TextView) header
					.findViewById(R.id.tv_selection_description);
			ImageView bigImage = (ImageView) header
					.findViewById(R.id.iv_selection_big);

			selectionSubtitle.setText(selection.get(currentSelection)
					.getSujet());
			selectionTitle.setText(selection.get(currentSelection).getTitre());
			selectionDescription.setText(selection.get(currentSelection)
					.getParatexte());
			UrlImageViewHelper.setUrlDrawable(bigImage,
					"http://www.asmfoot.fr/upload/"
							+ selection.get(currentSelection).getImg());
		}
	}

	@Override
	public void refresh() {
		// Skipped while detached, since getLoaderManager and the restarts need an attached
		// fragment. The selection loader is restarted too, so refresh reloads header and list
		// together.
		if (getActivity() != null) {
			super.refresh();
			getLoaderManager().restartLoader(SELECTION_LOADER_ID, null, this);
		}
	}
}
