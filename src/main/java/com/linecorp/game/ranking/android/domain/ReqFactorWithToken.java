package com.linecorp.game.ranking.android.domain;

/**
 * The factor of a sorted-scores request, with the user's access token.
 */
public class ReqFactorWithToken
{
    private final int factor;
    private final String accessToken;

    public ReqFactorWithToken(int factor, String accessToken)
    {
        this.factor = factor;
        this.accessToken = accessToken;
    }
}
