/*
 * Holds the presents returned by the pending-list response, split into admin-issued and
 * user-issued lists. ResPendingList carries one instance as its data. Either list stays null until
 * its setter is called.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import java.util.List;

import javax.annotation.Nullable;

/**
 * 선물함에서 기존에 있는 선물 목록 Response 객체
 */
public class PendingList {
    @Nullable private List<ReceivedPresent> admin;
    @Nullable private List<ReceivedPresent> user;

    /** 관리자가 지급한 선물 목록 */
    @Nullable
    public List<ReceivedPresent> getAdmin() {
        return admin;
    }

    /** 유저가 지급한 선물 목록 */
    @Nullable
    public List<ReceivedPresent> getUser() {
        return user;
    }

    public void setAdmin(List<ReceivedPresent> admin) {
        this.admin = admin;
    }

    public void setUser(List<ReceivedPresent> user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // No fields are passed to the helper, so the output names only the class and never the
        // list contents.
        return Objects.toStringHelper(this)
                .toString();
    }
}
