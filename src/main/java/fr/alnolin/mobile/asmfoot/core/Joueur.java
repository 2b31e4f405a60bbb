/*
 * Read-only holder for a squad player, which Gson fills through its fields, as there are no
 * setters. The same class serves as a squad list row and as the single player answer. As a
 * Resource it is Serializable, so it can go in intent extras. numero is boxed, so a player without
 * a number reads null.
 */
package fr.alnolin.mobile.asmfoot.core;

/**
 * A squad player. An injured player has a blessure, a suspended one a suspenduImg.
 */
public class Joueur implements Resource {

    private String nom;
    private String prenom;
    private Integer numero;
    private String paysImg;
    private String blessure;
    private String infImg;
    private String suspenduImg;
    private String html;
    private String web;
    private String trackPath;

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public Integer getNumero() {
        return numero;
    }

    public String getPaysImg() {
        return paysImg;
    }

    public String getBlessure() {
        return blessure;
    }

    public String getInfImg() {
        return infImg;
    }

    public String getSuspenduImg() {
        return suspenduImg;
    }

    public String getHtml() {
        return html;
    }

    public String getWeb() {
        return web;
    }

    public String getTrackPath() {
        return trackPath;
    }
}
