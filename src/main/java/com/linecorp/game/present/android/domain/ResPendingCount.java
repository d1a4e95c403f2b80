/*
 * Response wrapper for the pending present count. It extends ResBase and exposes a PendingCount
 * through HasData.getData, which returns null until setData is called. toString reports only the
 * class name.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

/**
 * 선물함에서 기존에 있는 선물 개수 Response 객체
 */
public class ResPendingCount extends ResBase implements HasData<PendingCount> {
    @Nullable private PendingCount data;

    @Override
    @Nullable
    public PendingCount getData() {
        return data;
    }

    public void setData(PendingCount data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .toString();
    }
}
