package com.linecorp.game.authadapter.android.domain;

/**
 * One ranking factor, as a score request names it.
 */
public class Factor {
    private final int factor;

    public Factor(int factor) {
        this.factor = factor;
    }
}
