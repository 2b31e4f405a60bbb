package fr.alnolin.mobile.asmfoot.core;

import fr.alnolin.mobile.core.utils.Utils;

import java.io.Serializable;

/**
 * A reporter's photo or video. State 0 is pending, 1 accepted, 2 rejected. A video has a movie
 * and its thumbnail as img.
 */
public class Photo implements Serializable {

    private Long id;
    private String img;
    private String img100;
    private String img200;
    private String movie;
    private int state;
    private String trackPath;

    public Long getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getImg100() {
        return img100;
    }

    public String getImg200() {
        return img200;
    }

    public String getMovie() {
        return movie;
    }

    public boolean isMovie() {
        return !Utils.isStringEmpty(movie);
    }

    public int getState() {
        return state;
    }

    public String getTrackPath() {
        return trackPath;
    }
}
