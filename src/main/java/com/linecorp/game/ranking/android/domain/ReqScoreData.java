/*
 * Pairs a factor with a double score as a bean; the constructor sets both values, and the setters
 * can replace them later.
 */
package com.linecorp.game.ranking.android.domain;

public class ReqScoreData
{
    private int factor;
    private double score;

    public ReqScoreData(int factor, double score)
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

    public void setFactor(int factor)
    {
        this.factor = factor;
    }

    public void setScore(double score)
    {
        this.score = score;
    }
}
