package fr.alnolin.mobile.asmfoot.core;

import android.app.Application;
import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import fr.alnolin.mobile.asmfoot.AsmfootApplication;
import fr.alnolin.mobile.asmfoot.AsmfootConstants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the club site API. Every call blocks, so it runs off the main thread; a network
 * failure, an answer other than 200 or a body that is not the expected JSON throws IOException.
 */
public class AsmfootClient {

    private static final int TIMEOUT = 30 * 1000;

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static AsmfootClient from(Application app) {
        return (AsmfootClient) ((AsmfootApplication) app).getApplicationService(AsmfootApplication.ASMFOOT_SERVICE);
    }

    public AsmfootClient(Context context) {
    }

    public List<Article> getSelection() throws IOException {
        return get(AsmfootConstants.URL_SELECTION, new TypeToken<List<Article>>() {}.getType());
    }

    /**
     * One page of news, newest first. With a maxId, only news older than that id.
     */
    public List<Article> getBreves(Long maxId) throws IOException {
        return get(page(AsmfootConstants.URL_BREVE, maxId), new TypeToken<List<Article>>() {}.getType());
    }

    public Article getArticle(String type, String id) throws IOException {
        return get(AsmfootConstants.URL_API + type + ".json?id=" + id, Article.class);
    }

    public List<Result> getResults() throws IOException {
        return get(AsmfootConstants.URL_RESULTAT, new TypeToken<List<Result>>() {}.getType());
    }

    public List<Classement> getClassement() throws IOException {
        return get(AsmfootConstants.URL_CLASSEMENT, new TypeToken<List<Classement>>() {}.getType());
    }

    /**
     * One page of debriefs, newest first. With a maxId, only debriefs older than that id.
     */
    public List<Debrief> getDebriefs(Long maxId) throws IOException {
        return get(page(AsmfootConstants.URL_DEBRIEF, maxId), new TypeToken<List<Debrief>>() {}.getType());
    }

    /**
     * The squad as list rows: each Section followed by its Joueurs.
     */
    public List<Object> getJoueurs() throws IOException {
        List<Section> sections = get(AsmfootConstants.URL_JOUEUR, new TypeToken<List<Section>>() {}.getType());
        List<Object> rows = new ArrayList<Object>();
        for (Section section : sections) {
            rows.add(section);
            rows.addAll(section.getJoueurs());
        }
        return rows;
    }

    public Joueur getJoueur(String id) throws IOException {
        return get(AsmfootConstants.URL_JOUEUR + "?id=" + id, Joueur.class);
    }

    public List<Partenaire> getPartenaires() throws IOException {
        return get(AsmfootConstants.URL_PARTENAIRE, new TypeToken<List<Partenaire>>() {}.getType());
    }

    /**
     * One page of the photos sent from the device udid, newest first. With a maxId, only photos
     * older than that id.
     */
    public List<Photo> getPhotos(String udid, Long maxId) throws IOException {
        String url = HttpRequest.append(AsmfootConstants.URL_PHOTO, "udid", udid);
        return get(page(url, maxId), new TypeToken<List<Photo>>() {}.getType());
    }

    /**
     * Sends a photo, a video or both; the server answers with the created Photo, pending review.
     */
    public Photo createPhoto(String udid, File photo, File video) throws IOException {
        try {
            HttpRequest request = prepare(HttpRequest.post(AsmfootConstants.URL_PHOTO));
            request.part("udid", udid);
            if (photo != null) {
                request.part("photo", photo.getName(), photo);
            }
            if (video != null) {
                request.part("video", video.getName(), video);
            }
            return read(request, Photo.class);
        } catch (HttpRequest.HttpRequestException e) {
            throw e.getCause();
        }
    }

    private static String page(String url, Long maxId) {
        return maxId == null ? url : HttpRequest.append(url, "max_id", maxId);
    }

    private <T> T get(String url, Type type) throws IOException {
        try {
            return read(prepare(HttpRequest.get(url)), type);
        } catch (HttpRequest.HttpRequestException e) {
            throw e.getCause();
        }
    }

    private static HttpRequest prepare(HttpRequest request) {
        request.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
        request.userAgent("AsmfootAndroid/1.0");
        return request.acceptGzipEncoding().uncompress(true).acceptJson();
    }

    private <T> T read(HttpRequest request, Type type) throws IOException {
        if (!request.ok()) {
            throw new IOException("HTTP " + request.code() + " from " + request.url());
        }
        try {
            return gson.fromJson(request.body(), type);
        } catch (JsonParseException e) {
            throw new IOException("Unexpected answer from " + request.url(), e);
        }
    }
}
