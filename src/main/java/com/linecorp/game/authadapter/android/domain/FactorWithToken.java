package com.linecorp.game.authadapter.android.domain;

/**
 * A ranking request for one factor with the user's access token; start (from 0) and display pick
 * the page of the ranking.
 */
public class FactorWithToken {
    private final int factor;
    private final String token;
    private final int start;
    private final int display;

    public FactorWithToken(int factor, String token, int start, int display) {
        this.factor = factor;
        this.token = token;
        this.start = start;
        this.display = display;
    }
}
