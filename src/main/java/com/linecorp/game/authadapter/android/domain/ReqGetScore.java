/*
 * A request for the user's own scores: it adds one nullable list of factors to ReqBase, and its
 * toString prints only the class name with empty braces.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.ReqBase;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The user's own scores, for the factors listed in params.
 */
public class ReqGetScore extends ReqBase {
    /**
     * Null until setParams is called, then the caller's own list object, stored without a copy.
     */
    @Nullable private List<Factor> params;

    public void setParams(List<Factor> arg) {
        params = arg;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
