/*
 * A request for present metadata, adding only an optional content id to ReqBase; toString prints
 * just the class name with empty braces.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.ReqBase;

import javax.annotation.Nullable;

/**
 * Present metadata request; an empty contentId asks for every content ("@all").
 */
public class ReqPresentMeta extends ReqBase {
    /**
     * Null until setContentId is called.
     */
    @Nullable private String contentId;

    @Nullable
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String arg) {
        contentId = arg;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
