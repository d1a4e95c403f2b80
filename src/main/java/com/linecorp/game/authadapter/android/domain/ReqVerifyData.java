package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.ReqBase;

import javax.annotation.Nullable;

/**
 * Login verify request: reqStr is the user's id and access token, encrypted with the app's key.
 */
public class ReqVerifyData extends ReqBase {
    @Nullable private String reqStr;

    public void setReqStr(@Nullable String arg) {
        reqStr = arg;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
