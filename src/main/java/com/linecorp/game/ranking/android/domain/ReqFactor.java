package com.linecorp.game.ranking.android.domain;

/**
 * One ranking factor whose score is asked for.
 */
public class ReqFactor
{
    private int factor;

    public ReqFactor(int factor)
    {
        this.factor = factor;
    }

    public int getFactor()
    {
        return factor;
    }
}
