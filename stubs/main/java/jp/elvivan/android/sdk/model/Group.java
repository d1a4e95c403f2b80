/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): one group.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.model;

public class Group {
    public final String mid;
    public final String name;
    public final String pictureUrl;

    public Group(final String mid, final String name, final String pictureUrl) {
        this.mid = mid;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }
}
