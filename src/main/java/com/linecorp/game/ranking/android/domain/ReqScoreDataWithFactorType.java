package com.linecorp.game.ranking.android.domain;

/**
 * A score to set for one factor, as the game hands it in.
 */
public class ReqScoreDataWithFactorType extends ReqScoreData
{
    public ReqScoreDataWithFactorType(int factor, double score)
    {
        super(factor, score);
    }
}
