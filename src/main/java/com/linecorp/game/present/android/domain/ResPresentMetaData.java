/*
 * Response wrapper whose HasData payload is a list of PresentMeta entries. The type argument T
 * passes from this response down to each entry's sourceData and text. data is null until setData
 * runs, and toString names only the class.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import java.util.List;

import javax.annotation.Nullable;

/**
 * 게임과 선물에 대한 정보 Response 객체
 */
public class ResPresentMetaData<T> extends ResBase implements HasData<List<PresentMeta<T>>> {
    @Nullable private List<PresentMeta<T>> data;

    /** Present instance 별 모든 present 메타데이터 */
    @Override
    @Nullable
    public List<PresentMeta<T>> getData() {
        return data;
    }

    public void setData(List<PresentMeta<T>> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .toString();
    }
}
