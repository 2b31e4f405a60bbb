/*
 * Shows one Article or Joueur in a WebView, picking its content from the Resource stored under the
 * "position" argument. onCreateView builds the views and sets up the WebView clients, and
 * onActivityCreated, which the fragment lifecycle runs afterwards, uses the webView field they
 * set. Inline HTML is rendered at once. An article redirect is either fetched through loader 0
 * (onCreateLoader, then onLoadFinished renders the fetched HTML) or opened directly. Page views
 * are tracked in onStart, except for redirect articles, which are tracked only when their loader
 * delivers.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

import fr.alnolin.mobile.asmfoot.AsmfootUtils;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Article;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Joueur;
import fr.alnolin.mobile.asmfoot.core.Resource;
import fr.alnolin.mobile.core.utils.Utils;

public class ResourceDetailFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks {
    private static final String TAG = "ResourceDetailFragment";

    private WebView webView;
    private ProgressBar progressBar;
    private FrameLayout videoFrameLayout;
    private ProgressBar videoProgressBar;
    private AsmfootClient client;

    public ResourceDetailFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "Creating detail fragment");
        // Kept in a field because onCreateLoader passes it to the loader it builds later.
        client = AsmfootClient.from(getActivity().getApplication());

        String rawHtml = null;
        String url = null;
        // The key name is misleading: it holds the Resource object itself, which
        // ResourcePagerAdapter puts there, not an index.
        Resource resource = (Resource) getArguments().getSerializable("position");
        if (resource instanceof Article) {
            Article article = (Article) resource;
            // A non-empty redirect takes priority over the article's own HTML, so at most one of
            // url and rawHtml ends up set.
            if (!Utils.isStringEmpty(article.getRedir())) {
                url = article.getRedir();
            } else {
                rawHtml = article.getHtml();
            }
        } else if (resource instanceof Joueur) {
            Joueur joueur = (Joueur) resource;
            rawHtml = joueur.getHtml();
        }

        if (rawHtml != null) {
            // The base URL lets relative links and images in the HTML resolve against the site
            // root, which plain loadData could not do.
            webView.loadDataWithBaseURL("http://www.asmfoot.fr/", rawHtml, "text/html", "utf-8", null);
        } else if (url != null) {
            String rewrittenUrl = AsmfootUtils.rewriteUrl(url);
            // Only URLs classified as HTML go through the loader; initLoader reuses an existing
            // loader with id 0 instead of starting a new fetch.
            if (AsmfootUtils.isHtmlUrlType(rewrittenUrl)) {
                Bundle arguments = new Bundle();
                arguments.putString("url", rewrittenUrl);
                getLoaderManager().initLoader(0, arguments, this);
            } else {
                // The original redirect is loaded here, not the rewritten one.
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The type chooses the loader: "joueur", in any letter case, gives a JoueurLoader, and
        // every other type, including unknown ones, falls through to an ArticleLoader that also
        // receives the type.
        String url = args.getString("url");
        String type = AsmfootUtils.getResourceType(url);
        String slug = AsmfootUtils.getResourceId(url);

        if (type.equalsIgnoreCase("joueur")) {
            return new JoueurLoader(getActivity(), client, slug);
        }

        // Default to article loader
        return new ArticleLoader(getActivity(), client, type, slug);
    }

    @Override
    public void onLoadFinished(Loader loader, Object resource) {
        // A null result is ignored, leaving the page blank. A successful load is tracked here
        // because onStart skips redirect articles.
        if (resource != null) {
            if (resource instanceof Joueur) {
                Joueur joueur = (Joueur) resource;
                webView.loadDataWithBaseURL("http://www.asmfoot.fr/", joueur.getHtml(), "text/html", "utf-8", null);
                trackView(joueur);
            } else if (resource instanceof Article) {
                Article article = (Article) resource;
                webView.loadDataWithBaseURL("http://www.asmfoot.fr/", article.getHtml(), "text/html", "utf-8", null);
                trackView(article);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing to do
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "About to create view for resource detail fragement");
        View view = inflater.inflate(R.layout.resource_detail_view, container, false);

        webView = (WebView) view.findViewById(R.id.wv_content);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_content);
        videoFrameLayout = (FrameLayout) view.findViewById(R.id.fl_video_content);
        videoProgressBar = (ProgressBar) view.findViewById(R.id.pb_video_content);
        // Detached from the layout so that it has no parent when getVideoLoadingProgressView hands
        // it to the WebView; a view that still has a parent cannot be added elsewhere.
        videoFrameLayout.removeView(videoProgressBar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for an empty URL leaves it to the WebView's own handling.
                if (Utils.isStringEmpty(url)) {
                    return false;
                }

                // An in-app intent from resolveUrl is preferred; otherwise the system is asked to
                // view the URL, and a missing handler is only logged. Returning true stops the
                // WebView from navigating itself, so any non-empty link leaves this page.
                Intent resourceLoadIntent = AsmfootUtils.resolveUrl(getActivity(), url);
                if (resourceLoadIntent != null) {
                    startActivity(resourceLoadIntent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "No app opens " + url, e);
                    }
                }
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // The full-screen custom view the WebView supplies, such as a playing video, fills
                // the frame layout and is shown over the content.
                videoFrameLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                videoFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();

                // Removing every child drops the custom view, so the next onShowCustomView starts
                // from an empty frame.
                videoFrameLayout.removeAllViews();
                videoFrameLayout.setVisibility(View.GONE);
            }

            @Override
            public View getVideoLoadingProgressView() {
                return videoProgressBar;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A redirect article is not tracked here, because its trackable data arrives only through
        // onLoadFinished. Any other resource is tracked right away.
        Resource resource = (Resource) getArguments().getSerializable("position");
        if (resource instanceof Article) {
            Article article = (Article) resource;
            if (Utils.isStringEmpty(article.getRedir())) {
                trackView(resource);
            }
        } else {
            trackView(resource);
        }
    }

    /**
     * The track path is taken from the Article or Joueur. Other types, a null resource or an empty
     * path record nothing, and tracker failures are swallowed so they cannot disrupt the UI.
     */
    private void trackView(Resource resource) {
        Log.d(TAG, "onStart: detail fragement view");
        String path = null;
        if (resource != null) {
            if (resource instanceof Article) {
                Article article = (Article) resource;
                path = article.getTrackPath();
            } else if (resource instanceof Joueur) {
                Joueur joueur = (Joueur) resource;
                path = joueur.getTrackPath();
            }
        }

        if (!Utils.isStringEmpty(path)) {
            try {
                EasyTracker.getTracker().trackView(path);
            } catch (Exception ex) {
                // Ignore
            }
        }
    }
}
