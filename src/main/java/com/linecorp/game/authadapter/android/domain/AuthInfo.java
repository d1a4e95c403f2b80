package com.linecorp.game.authadapter.android.domain;

/**
 * A logged-in user as AuthAdapterCore stores it: the user id, its tokens and when the access token
 * expires (epoch milliseconds).
 */
public class AuthInfo {
    private String mid = "";
    private String accessToken = "";
    private String refreshToken = "";
    private long expiresDate;

    public String getMid() {
        return mid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresDate() {
        return expiresDate;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpiresDate(long expiresDate) {
        this.expiresDate = expiresDate;
    }
}
