package com.linecorp.game.ranking.android.domain;

/**
 * A profile in a ranking, with its best score of the current period.
 */
public class RankProfileWithScore extends RankProfile
{
    private Double curScoreBest;

    public RankProfileWithScore(RankProfile profile, Double curScoreBest)
    {
        super(profile.getDisplayName(), profile.getMid(), profile.getPictureUrl(), profile.getProfileImageUrl());
        this.curScoreBest = curScoreBest;
    }

    public Double getCurScoreBest()
    {
        return curScoreBest;
    }

    public void setCurScoreBest(Double curScoreBest)
    {
        this.curScoreBest = curScoreBest;
    }
}
