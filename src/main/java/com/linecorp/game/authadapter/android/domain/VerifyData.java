package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.Nullable;

/**
 * What a login verify gives: the game token that later requests carry.
 */
public class VerifyData {
    @Nullable private String gameToken;

    @Nullable
    public String getGameToken() {
        return gameToken;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
