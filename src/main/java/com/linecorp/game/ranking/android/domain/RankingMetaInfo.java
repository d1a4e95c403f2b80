/*
 * Plain bean holding one ranking meta entry: a factor, a factor type and a reserved reset
 * timestamp.
 */
package com.linecorp.game.ranking.android.domain;

public class RankingMetaInfo
{
    /**
     * The only constructor sets nothing, so all three fields stay zero until their setters run.
     */
    private int factor;
    private int factorType;
    private long reservedResetTimestamp;

    public RankingMetaInfo()
    {
    }

    public int getFactor()
    {
        return factor;
    }

    public int getFactorType()
    {
        return factorType;
    }

    public long getReservedResetTimestamp()
    {
        return reservedResetTimestamp;
    }

    public void setFactor(int factor)
    {
        this.factor = factor;
    }

    public void setFactorType(int factorType)
    {
        this.factorType = factorType;
    }

    public void setReservedResetTimestamp(long reservedResetTimestamp)
    {
        this.reservedResetTimestamp = reservedResetTimestamp;
    }
}
