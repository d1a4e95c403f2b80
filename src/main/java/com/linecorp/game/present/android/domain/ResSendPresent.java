package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

/**
 * Result of sending a present: data is the id of the present sent.
 */
public class ResSendPresent extends ResBase implements HasData<String> {
    @Nullable private String data;

    @Override
    @Nullable
    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
