/*
 * Request that sets scores, one ReqScoreData per factor; params stays null until setParams stores
 * the caller's list by reference, without copying it.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Scores to set, one per factor.
 */
public class ReqPutScore extends ReqBase
{
    @Nullable
    private List<ReqScoreData> params;

    public void setParams(List<ReqScoreData> params)
    {
        this.params = params;
    }
}
