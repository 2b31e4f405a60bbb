/*
 * Compile-time URL constants, each built by concatenation from URL_BASE. API endpoints sit under
 * URL_API, while images, uploads, forum and reporter pages hang directly off the base. Changing
 * URL_BASE moves every URL at once.
 */
package fr.alnolin.mobile.asmfoot;

public interface AsmfootConstants {

    public static final String URL_BASE = "http://www.club-site.example/";
    /**
     * Every JSON or HTML endpoint below is built on this API root.
     */
    public static final String URL_API = URL_BASE + "api/v1/";

    public static final String URL_SELECTION = URL_API + "selection.json";
    public static final String URL_RESULTAT = URL_API + "resultat.json";
    public static final String URL_BREVE = URL_API + "breve.json";
    public static final String URL_JOUEUR = URL_API + "joueur.json";
    public static final String URL_STAFF = URL_API + "staff.html";

    public static final String URL_PHOTO = URL_API + "photo.json";

    public static final String URL_DEBRIEF = URL_API + "debrief.json";

    public static final String URL_PARTENAIRE = URL_API + "partenaire.json";

    public static final String URL_CLASSEMENT = URL_API + "classement.json";
    
    public static final String URL_TERMS_AND_CONDITIONS = URL_API + "cgu.html";

    public static final String URL_IMG = URL_BASE + "img/";
    public static final String URL_UPLOAD = URL_BASE + "upload/";

    public static final String URL_FORUM = URL_BASE + "forum/";
    public static final String URL_REPORTER = URL_BASE + "reporter/";

    /**
     * Sender id that AsmfootApplication.register passes to GCMRegistrar.register.
     */
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
}
