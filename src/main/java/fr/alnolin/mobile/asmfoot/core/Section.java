package fr.alnolin.mobile.asmfoot.core;

import java.util.List;

/**
 * A group of the squad (goalkeepers, defenders...) with its players.
 */
public class Section {

    private String title;
    private List<Joueur> joueurs;

    public String getTitle() {
        return title;
    }

    public List<Joueur> getJoueurs() {
        return joueurs;
    }
}
