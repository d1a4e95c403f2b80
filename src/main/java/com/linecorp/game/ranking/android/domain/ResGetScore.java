/*
 * Response whose data is the user's list of Score.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The user's own scores.
 */
public class ResGetScore extends ResBase implements HasData<List<Score>>
{
    @Nullable
    private List<Score> data;

    /**
     * Returns the field as it stands, so callers must handle null; this class has no setter for
     * it.
     */
    @Nullable
    @Override
    public List<Score> getData()
    {
        return data;
    }
}
