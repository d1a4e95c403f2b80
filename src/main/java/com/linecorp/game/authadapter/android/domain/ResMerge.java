/*
 * Merge result pairing an optional integer code with a JSON object payload exposed through
 * HasData. It does not extend either base response type.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;
import com.linecorp.game.network.android.http.domain.HasData;

import javax.annotation.Nullable;

public class ResMerge  implements HasData<JsonObject>{

    @Nullable private Integer code;
    @Nullable private JsonObject data;

    @Nullable
    public Integer getCode() {
        return code;
    }

    @Override
    @Nullable
    public JsonObject getData() {
        return data;
    }

    /**
     * The primitive parameter is boxed on assignment, so this setter never stores null. A fresh
     * instance still returns null from getCode.
     */
    public void setCode(int arg) {
        code = arg;
    }

    public void setData(JsonObject arg) {
        data = arg;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
