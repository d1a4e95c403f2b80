/*
 * Response wrapper for the pending present lists. It extends ResBase and exposes one PendingList,
 * which holds the admin and user lists, through HasData.getData. That value is null until setData
 * runs, and toString prints only the class name.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

/**
 * 선물함에서 기존에 있는 선물 목록 Response 객체
 */
public class ResPendingList extends ResBase implements HasData<PendingList> {
    @Nullable private PendingList data;

    /** 관리자, 유저가 지급한 선물 목록 */
    @Override
    @Nullable
    public PendingList getData() {
        return data;
    }

    public void setData(PendingList data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .toString();
    }
}
