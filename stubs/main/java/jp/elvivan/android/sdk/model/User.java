/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): one user of a user list.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.model;

public class User {
    public final String mid;
    public final String displayName;
    public final String pictureUrl;

    public User(final String mid, final String displayName, final String pictureUrl) {
        this.mid = mid;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String toString() {
        return "User{mid=" + mid + ", displayName=" + displayName + ", pictureUrl=" + pictureUrl + "}";
    }
}
