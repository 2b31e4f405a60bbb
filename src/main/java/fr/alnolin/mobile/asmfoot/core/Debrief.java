/*
 * Read-only holder for one radio show, which Gson fills from the API's JSON through its fields.
 * Being Serializable, it can travel in an Intent or Bundle extra, and its date is parsed with the
 * client's "yyyy-MM-dd HH:mm:ss" format.
 */
package fr.alnolin.mobile.asmfoot.core;

import java.io.Serializable;
import java.util.Date;

/**
 * A radio show; url is its audio.
 */
public class Debrief implements Serializable {

    private Long id;
    private String titre;
    private String anim;
    private String url;
    private Date date;
    private String description;
    private String trackPath;

    public Long getId() {
        return id;
    }

    public String getTitre() {
        return titre;
    }

    public String getAnim() {
        return anim;
    }

    public String getUrl() {
        return url;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getTrackPath() {
        return trackPath;
    }
}
