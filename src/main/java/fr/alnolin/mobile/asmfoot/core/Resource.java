package fr.alnolin.mobile.asmfoot.core;

import java.io.Serializable;

/**
 * Anything a resource page can show: an Article or a Joueur.
 */
public interface Resource extends Serializable {
}
