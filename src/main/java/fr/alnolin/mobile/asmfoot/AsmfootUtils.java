package fr.alnolin.mobile.asmfoot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import fr.alnolin.mobile.asmfoot.core.Article;
import fr.alnolin.mobile.asmfoot.core.Resource;
import fr.alnolin.mobile.asmfoot.ui.PreferenceActivity;
import fr.alnolin.mobile.asmfoot.ui.ResourcePagerActivity;
import fr.alnolin.mobile.core.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AsmfootUtils {
    private final static String TAG = "AsmfootUtils";
    /**
     * Maps the part of a page path before its first hyphen to an internal resource type;
     * "/emission" and "/debrief" both map to "debrief".
     */
    private static final Map<String, String> pathToTypes;
    /**
     * Types that isHtmlUrlType accepts; "debrief" is not among them.
     */
    private static final List<String> htmlTypes;

    static {
	Map<String, String> map = new HashMap<String, String>();
	map.put("/feuille_match", "feuillematch");
	map.put("/article", "article");
	map.put("/breve", "breve");
	map.put("/compte_rendu", "compterendu");
	map.put("/avant_match", "avantmatch");
	map.put("/fiche", "joueur");
	map.put("/emission", "debrief");
	map.put("/debrief", "debrief");
	pathToTypes = Collections.unmodifiableMap(map);

	List<String> list = new ArrayList<String>();
	list.add("article");
	list.add("breve");
	list.add("compterendu");
	list.add("avantmatch");
	list.add("feuillematch");
	list.add("joueur");
	htmlTypes = Collections.unmodifiableList(list);
    }

    public static String getResourceType(String redir) {
	Uri uri = Uri.parse(redir);
	return uri.getPathSegments().get(0);
    }

    public static String getResourceId(String redir) {
	Uri uri = Uri.parse(redir);
	List<String> paths = uri.getPathSegments();
	return paths.size() > 1 ? paths.get(1) : null;
    }

    public static boolean isHtmlUrlType(String url) {
	Uri uri = Uri.parse(url);

	boolean can = false;
	// The scheme check is case-insensitive, and only asmfoot URIs can pass.
	if (uri.getScheme().equalsIgnoreCase("asmfoot")) {
	    String type = getResourceType(url);
	    can = htmlTypes.contains(type);
	}

	return can;
    }

    /**
     * Only http URLs whose host contains the site domain are rewritten. Any other input, including
     * an unmatched path, comes back unchanged.
     */
    public static String rewriteUrl(String url) {
	if (!Utils.isStringEmpty(url)) {
	    Uri uri = Uri.parse(url);
	    if (uri != null && !Utils.isStringEmpty(uri.getScheme()) && !Utils.isStringEmpty(uri.getHost())) {
		if (uri.getScheme().equals("http") && uri.getHost().contains("club-site.example")) {
		    String path = uri.getPath();
		    if (Utils.isStringEmpty(path) || path.equalsIgnoreCase("/") || path.equalsIgnoreCase("/index.html") || path.equals("/news.html") || path.equalsIgnoreCase("/index.php")) {
			url = "asmfoot:///news";
		    } else if (path.equalsIgnoreCase("/debriefs.html") || path.equalsIgnoreCase("/emissions.html") || path.equalsIgnoreCase("/interviews.html") || path.startsWith("/emission-") || path.startsWith("/debrief-")) {
			url = "asmfoot:///radio";
		    } else if (path.equalsIgnoreCase("/effectif.html")) {
			url = "asmfoot:///equipe";
		    } else if (path.equalsIgnoreCase("/calendrier.html") || path.equalsIgnoreCase("/resultats.html")) {
			url = "asmfoot:///resultats";
		    } else if (path.equalsIgnoreCase("/classements.html")) {
			url = "asmfoot:///classement";
		    } else if (path.equalsIgnoreCase("/reporters.php")) {
			url = "asmfoot:///reporters";
		    } else if (path.equalsIgnoreCase("/partenaires.php")) {
			url = "asmfoot:///partenaires";
		    } else {
			String[] split = path.split("-");
			if (split.length >= 2) {
			    String type = pathToTypes.get(split[0]);
			    String id = split[1];
			    if (!Utils.isStringEmpty(type) && !Utils.isStringEmpty(id)) {
				url = "asmfoot:///" + type + "/" + id;
			    }
			}
		    }
		}
	    }
	}

	return url;
    }

    /**
     * Returns null for an empty URL and for any shape not handled below. With zero path segments
     * it opens MainActivity; with one segment it opens a settings screen or a MainActivity tab;
     * with two segments of an HTML type it opens a pager showing one article.
     */
    public static Intent resolveUrl(final Context context, final String url) {
	Intent intent = null;
	if (!Utils.isStringEmpty(url)) {
	    String rewrittenUrl = rewriteUrl(url);
	    Uri uri = Uri.parse(rewrittenUrl);
	    if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {
		// This branch is reached only when rewriteUrl left the URL unchanged, so url and
		// rewrittenUrl are the same here.
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    } else {
		List<String> paths = uri.getPathSegments();
		if (paths.size() == 0) {
		    intent = new Intent(context, MainActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
		    String host = paths.get(0);
		    if (paths.size() == 1) {
			if (host.equalsIgnoreCase("settings")) {
			    intent = new Intent(context, PreferenceActivity.class);
			} else {
			    // A single segment that matches no known section still opens MainActivity, just
			    // without a "tab" extra.
			    intent = new Intent(context, MainActivity.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    if (host.equalsIgnoreCase("news")) {
				intent.putExtra("tab", 0);
			    } else if (host.equalsIgnoreCase("resultats")) {
				intent.putExtra("tab", 1);
			    } else if (host.equalsIgnoreCase("classement")) {
				intent.putExtra("tab", 2);
			    } else if (host.equalsIgnoreCase("radio")) {
				intent.putExtra("tab", 3);
			    } else if (host.equalsIgnoreCase("equipe")) {
				intent.putExtra("tab", 4);
			    } else if (host.equalsIgnoreCase("reporters")) {
				intent.putExtra("tab", 5);
			    } else if (host.equalsIgnoreCase("partenaires")) {
				// Tab 6 is not set by any section name here.
				intent.putExtra("tab", 7);
			    }
			}
		    } else if (paths.size() == 2 && isHtmlUrlType(rewrittenUrl)) {
			Article article = new Article();
			article.setRedir(rewrittenUrl);
			article.setType(getResourceType(rewrittenUrl));
			// Throws NumberFormatException if the id segment is not a decimal number.
			article.setId(Long.parseLong(getResourceId(rewrittenUrl)));
			List<Resource> resources = new ArrayList<Resource>();
			resources.add(article);
			intent = new Intent(context, ResourcePagerActivity.class);
			intent.putExtra("resources", (Serializable) resources);
			intent.putExtra("position", 0);
		    }
		}
	    }
	}
	return intent;
    }

    /**
     * Prefers the external cache when storage is mounted and the context gives one, and otherwise
     * uses the internal cache. Returns null only when both are null. The file itself is not
     * created.
     */
    public static File getCacheFile(final Context context, final String filename) {
	File directory = null;
	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    directory = context.getExternalCacheDir();
	}

	if (directory == null) {
	    directory = context.getCacheDir();
	}

	return directory == null ? null : new File(directory, filename);
    }

    public enum MediaType {
	PHOTO, VIDEO
    }

    /**
     * Falls back to the internal cache directory when public Pictures storage is unavailable.
     */
    public static File getOutputMediaDirectory(Context context) {
	File mediaStorageDir = getExternalOutputMediaDirectory();
	if (mediaStorageDir == null) {
	    mediaStorageDir = context.getCacheDir();
	}

	return mediaStorageDir;
    }

    /**
     * Returns Pictures/Asmfoot on public storage, creating it if needed. Returns null when storage
     * is not mounted or the directory cannot be created.
     */
    private static File getExternalOutputMediaDirectory() {
	File mediaStorageDir = null;
	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Asmfoot");
	    // Create the storage directory if it does not exist
	    if (!mediaStorageDir.exists()) {
		if (!mediaStorageDir.mkdirs()) {
		    Log.w(TAG, "Failed to create media directory on external storage " + mediaStorageDir.getAbsolutePath());
		    mediaStorageDir = null;
		}
	    }
	}

	return mediaStorageDir;
    }

    @SuppressLint("SimpleDateFormat")
    public static File getOutputMediaFile(Context context, MediaType type) {
	File mediaStorageDir = getOutputMediaDirectory(context);
	if (mediaStorageDir == null) {
	    return null;
	}

	// Create a media file name
	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	File mediaFile = null;
	switch (type) {
	case PHOTO:
	    mediaFile = new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
	    break;
	case VIDEO:
	    mediaFile = new File(mediaStorageDir, "VID_" + timeStamp + ".mp4");
	    break;
	}

	return mediaFile;
    }

    /**
     * A file URI gives its path directly. A content URI gives the MediaStore DATA column of the
     * first row, and the cursor is closed in finally. Any other scheme gives null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
	String filePath = null;
	if ("file".equalsIgnoreCase(uri.getScheme())) {
	    filePath = uri.getPath();
	} else if ("content".equalsIgnoreCase(uri.getScheme())) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
	    try {
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(proj[0]);
		filePath = cursor.getString(columnIndex);
	    } finally {
		cursor.close();
	    }
	}
	return filePath;
    }
}
