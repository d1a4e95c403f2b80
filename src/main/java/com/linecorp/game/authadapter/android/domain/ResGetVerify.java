/*
 * Verification response that extends ResBase and carries one VerifyData payload through HasData.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ResGetVerify extends ResBase implements HasData<VerifyData> {

    /**
     * Protected so subclasses can read or replace the payload directly. It is null until set.
     */
    @Nullable protected VerifyData data;

    @Override
    @Nullable
    public VerifyData getData() {
        return data;
    }

    public void setData(VerifyData arg) {
        data = arg;
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
