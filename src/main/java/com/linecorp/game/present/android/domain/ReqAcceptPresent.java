/*
 * Request naming the present to accept; id stays null until setId is called.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.Nullable;

/**
 * Accepting one received present, by its id.
 */
public class ReqAcceptPresent {
    @Nullable
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Nothing is added to the helper, so this prints only the class name with empty braces.
        return Objects.toStringHelper(this).toString();
    }
}
