/*
 * Pairs a mid with a boxed score; both stay null until set, and the score's getter and setter use
 * the name curScoreBest.
 */
package com.linecorp.game.ranking.android.domain;

import javax.annotation.Nullable;

public class ScoreWithId
{
    @Nullable
    private String mid;

    @Nullable
    private Double score;

    @Nullable
    public Double getCurScoreBest()
    {
        return score;
    }

    @Nullable
    public String getMid()
    {
        return mid;
    }

    public void setCurScoreBest(double curScoreBest)
    {
        this.score = curScoreBest;
    }

    public void setMid(String mid)
    {
        this.mid = mid;
    }
}
