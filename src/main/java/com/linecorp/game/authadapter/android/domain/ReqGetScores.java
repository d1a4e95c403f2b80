/*
 * Request that adds a nullable FactorWithToken parameter on top of ReqBase.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.ReqBase;

import javax.annotation.Nullable;

public class ReqGetScores extends ReqBase {

    @Nullable private FactorWithToken param;

    @Nullable
    public FactorWithToken getParam() {
        return param;
    }
    /**
     * Stores the argument as is; null leaves the request without a parameter.
     */
    public void setParam(FactorWithToken arg) {
        param = arg;
    }
    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
