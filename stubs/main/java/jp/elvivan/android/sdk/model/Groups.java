/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): a page of groups.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.model;

import java.util.List;

public class Groups {
    public final int count;
    public final int start;
    public final int display;
    public final int total;
    public final List<Group> groups;

    public Groups(final int count, final int start, final int display, final int total, final List<Group> groups) {
        this.count = count;
        this.start = start;
        this.display = display;
        this.total = total;
        this.groups = groups;
    }
}
