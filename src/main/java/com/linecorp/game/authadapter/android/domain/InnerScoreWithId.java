package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.Nullable;

/**
 * One entry of a sorted ranking: the user id and the score. Both may be absent from the payload.
 */
public class InnerScoreWithId {
    @Nullable private String mid;
    @Nullable private Double score;

    @Nullable
    public String getMid() {
        return mid;
    }

    @Nullable
    public Double getCurScoreBest() {
        return score;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
