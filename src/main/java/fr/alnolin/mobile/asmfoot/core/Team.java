package fr.alnolin.mobile.asmfoot.core;

import java.io.Serializable;

/**
 * A club, as a match side or a standings row. Id 1 is the followed club.
 */
public class Team implements Serializable {

    private Long id;
    private String nom;
    private String imgMoyenne;

    public Long getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getImgMoyenne() {
        return imgMoyenne;
    }
}
