/*
 * Plain bean for one score record: a factor, a last update value and three best-score doubles
 * (curScoreBest, prevScoreBest, scoreBest).
 */
package com.linecorp.game.ranking.android.domain;

public class Score
{
    /**
     * No constructor is declared, so every field is zero until its setter is called; the getters
     * compute nothing and return the stored values as set.
     */
    private double curScoreBest;
    private int factor;
    private long lastUpdate;
    private double prevScoreBest;
    private double scoreBest;

    public double getCurScoreBest()
    {
        return curScoreBest;
    }

    public int getFactor()
    {
        return factor;
    }

    public long getLastUpdate()
    {
        return lastUpdate;
    }

    public double getPrevScoreBest()
    {
        return prevScoreBest;
    }

    public double getScoreBest()
    {
        return scoreBest;
    }

    public void setCurScoreBest(double curScoreBest)
    {
        this.curScoreBest = curScoreBest;
    }

    public void setFactor(int factor)
    {
        this.factor = factor;
    }

    public void setLastUpdate(long lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public void setPrevScoreBest(double prevScoreBest)
    {
        this.prevScoreBest = prevScoreBest;
    }

    public void setScoreBest(double scoreBest)
    {
        this.scoreBest = scoreBest;
    }
}
