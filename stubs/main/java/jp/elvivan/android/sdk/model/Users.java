/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): a page of users (friends or profiles).
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class Users {
    public final int count;
    public final int start;
    public final int display;
    public final int total;
    public final List<User> userList;

    public Users(final int count, final int start, final int display, final int total,
            final List<? extends User> userList) {
        this.count = count;
        this.start = start;
        this.display = display;
        this.total = total;
        this.userList = new ArrayList<User>(userList);
    }

    /** A user of the friend list. */
    public static class Friend extends User {
        public Friend(final String mid, final String displayName, final String pictureUrl) {
            super(mid, displayName, pictureUrl);
        }
    }

    @Override
    public String toString() {
        return "Users{count=" + count + ", start=" + start + ", display=" + display + ", total=" + total
                + ", userList=" + userList + "}";
    }
}
