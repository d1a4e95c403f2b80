package com.linecorp.game.ranking.android.domain;

/**
 * A score to set for one factor, as the game hands it in.
 */
public class ReqScoreDataWithFactorType
{
    private int factor;
    private double score;

    public ReqScoreDataWithFactorType(int factor, double score)
    {
        this.factor = factor;
        this.score = score;
    }

    public int getFactor()
    {
        return factor;
    }

    public double getScore()
    {
        return score;
    }
}
