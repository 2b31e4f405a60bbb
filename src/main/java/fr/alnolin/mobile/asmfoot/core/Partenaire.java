/*
 * Read-only holder for one partner, which Gson fills from the API's JSON through its fields. Being
 * Serializable, it can be passed in intent extras, and any field absent from the answer stays
 * null.
 */
package fr.alnolin.mobile.asmfoot.core;

import java.io.Serializable;

/**
 * A partner of the club; logo is a path on the club site.
 */
public class Partenaire implements Serializable {

    private String name;
    private String logo;
    private String address;
    private String activity;
    private String promo;
    private String web;
    private String trackPath;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getAddress() {
        return address;
    }

    public String getActivity() {
        return activity;
    }

    public String getPromo() {
        return promo;
    }

    public String getWeb() {
        return web;
    }

    public String getTrackPath() {
        return trackPath;
    }
}
