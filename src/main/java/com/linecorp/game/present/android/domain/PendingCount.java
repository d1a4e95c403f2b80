/*
 * Holds two pending counts, one for admin and one for user, as plain mutable ints that read as
 * zero until their setters are called.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

public class PendingCount {
    private int admin;
    private int user;

    public int getAdmin() {
        return admin;
    }

    public int getUser() {
        return user;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setUser(int user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
