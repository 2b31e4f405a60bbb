/*
 * Read-only holder for one standings row, which Gson fills from the API's JSON through its fields,
 * as there are no setters. All fields are boxed, so a value missing from the answer reads as null
 * rather than 0.
 */
package fr.alnolin.mobile.asmfoot.core;

/**
 * One row of the standings table.
 */
public class Classement {

    private Integer rang;
    private Team team;
    private Integer points;
    private Integer journee;
    private Integer victoire;
    private Integer nul;
    private Integer defaite;
    private Integer diff;

    public Integer getRang() {
        return rang;
    }

    public Team getTeam() {
        return team;
    }

    public Integer getPoints() {
        return points;
    }

    public Integer getJournee() {
        return journee;
    }

    public Integer getVictoire() {
        return victoire;
    }

    public Integer getNul() {
        return nul;
    }

    public Integer getDefaite() {
        return defaite;
    }

    public Integer getDiff() {
        return diff;
    }
}
