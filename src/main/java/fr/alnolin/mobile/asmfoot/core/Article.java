package fr.alnolin.mobile.asmfoot.core;

import java.util.Date;

/**
 * A news item or any other site article (breve, compte rendu, avant match, feuille de match).
 * The html is only sent when one article is asked for; redir, when set, points elsewhere.
 */
public class Article implements Resource {

    private Long id;
    private String type;
    private String redir;
    private String sujet;
    private String titre;
    private String paratexte;
    private String img;
    private String html;
    private String web;
    private Date date;
    private Boolean important;
    private String trackPath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRedir() {
        return redir;
    }

    public void setRedir(String redir) {
        this.redir = redir;
    }

    public String getSujet() {
        return sujet;
    }

    public String getTitre() {
        return titre;
    }

    public String getParatexte() {
        return paratexte;
    }

    public String getImg() {
        return img;
    }

    public String getHtml() {
        return html;
    }

    public String getWeb() {
        return web;
    }

    public Date getDate() {
        return date;
    }

    public Boolean getImportant() {
        return important;
    }

    public String getTrackPath() {
        return trackPath;
    }
}
