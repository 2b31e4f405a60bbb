/*
 * Read-only match entry that Gson fills from the calendar JSON. Scores are Strings, so an unplayed
 * match can carry empty values instead of a number. live is a primitive and reads false when the
 * answer omits it. resource is a full Article, the page to open for the match.
 */
package fr.alnolin.mobile.asmfoot.core;

import java.util.Date;

/**
 * A match of the calendar. Scores are empty until it is played; resource, when set, is its page.
 */
public class Result {

    private Date date;
    private boolean live;
    private String formattedCompetLong;
    private Team home;
    private Team away;
    private String retransmission;
    private String scoreHome;
    private String scoreAway;
    private Article resource;

    public Date getDate() {
        return date;
    }

    public boolean getLive() {
        return live;
    }

    public String getFormattedCompetLong() {
        return formattedCompetLong;
    }

    public Team getHome() {
        return home;
    }

    public Team getAway() {
        return away;
    }

    public String getRetransmission() {
        return retransmission;
    }

    public String getScoreHome() {
        return scoreHome;
    }

    public String getScoreAway() {
        return scoreAway;
    }

    public Article getResource() {
        return resource;
    }
}
