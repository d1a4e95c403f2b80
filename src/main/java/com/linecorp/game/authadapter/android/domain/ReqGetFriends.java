package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

/**
 * A page of the friend list: display entries from start. It goes out as query parameters.
 */
public class ReqGetFriends {
    private int start;
    private int display;

    public void setStart(int arg) {
        start = arg;
    }

    public void setDisplay(int arg) {
        display = arg;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
