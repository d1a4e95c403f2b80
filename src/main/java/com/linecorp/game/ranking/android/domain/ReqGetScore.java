package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The user's own scores, for the factors listed in params.
 */
public class ReqGetScore extends ReqBase
{
    @Nullable
    private List<ReqFactor> params;

    public void setParams(List<ReqFactor> params)
    {
        this.params = params;
    }
}
