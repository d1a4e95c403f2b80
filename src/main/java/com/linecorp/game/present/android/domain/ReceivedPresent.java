package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.Nullable;

/**
 * One present waiting in the receiver's box: its id (to accept it), the content given and who
 * sent it.
 */
public class ReceivedPresent {
    @Nullable private String id;
    @Nullable private String contentId;
    @Nullable private String from;

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getContentId() {
        return contentId;
    }

    @Nullable
    public String getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
