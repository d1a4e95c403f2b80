/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the access token model.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.model;

public final class AccessToken {
    public final String mid;
    public final String accessToken;
    /** Epoch milliseconds at which the token ends. */
    public final long expire;
    public final String refreshToken;

    public AccessToken(final String mid, final String accessToken, final long expire, final String refreshToken) {
        this.mid = mid;
        this.accessToken = accessToken;
        this.expire = expire;
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        return "AccessToken{mid=" + mid + ", expire=" + expire + "}";
    }
}
