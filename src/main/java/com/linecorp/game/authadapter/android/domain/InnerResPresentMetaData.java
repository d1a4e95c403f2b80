/*
 * Generic response carrying a list of InnerPresentMeta<T>. T fixes the type of each entry's
 * sourceData and text.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

import javax.annotation.Nullable;

public class InnerResPresentMetaData<T> extends InnerResBase implements HasData<List<InnerPresentMeta<T>>> 
{

    /**
     * Null until setData runs; an empty list and a missing list are distinct states.
     */
    @Nullable private List<InnerPresentMeta<T>> data;

    @Override
    @Nullable
    public List<InnerPresentMeta<T>> getData() {
        return data;
    }

    public void setData(List<InnerPresentMeta<T>> arg) {
        data = arg;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
