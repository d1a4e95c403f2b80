/*
 * Carries the content id and recipient of a send-present request; both fields stay null until set,
 * and the setters accept null as well.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.Nullable;

public class ReqSendPresent {

    @Nullable
    private String contentId;

    @Nullable
    private String to;

    @Nullable
    public String getContentId() {
        return contentId;
    }

    @Nullable
    public String getTo() {
        return to;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
