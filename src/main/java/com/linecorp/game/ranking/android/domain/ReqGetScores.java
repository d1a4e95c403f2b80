/*
 * Request for one factor's sorted scores; param, which carries the factor and the access token,
 * stays null until setParam stores it.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

import javax.annotation.Nullable;

/**
 * The sorted scores of one factor.
 */
public class ReqGetScores extends ReqBase
{
    @Nullable
    private ReqFactorWithToken param;

    public void setParam(ReqFactorWithToken param)
    {
        this.param = param;
    }
}
