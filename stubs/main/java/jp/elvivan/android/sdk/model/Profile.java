/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the user's profile model.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.model;

public class Profile {
    public final String mid;
    public final String displayName;
    public final String pictureUrl;
    public final String statusMessage;

    public Profile(final String mid, final String displayName, final String pictureUrl, final String statusMessage) {
        this.mid = mid;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "Profile{mid=" + mid + ", displayName=" + displayName + ", pictureUrl=" + pictureUrl
                + ", statusMessage=" + statusMessage + "}";
    }
}
