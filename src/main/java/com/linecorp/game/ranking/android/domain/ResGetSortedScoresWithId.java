/*
 * Response whose data is one factor's scores, each a ScoreWithId, kept in the order held.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The scores of one factor, best first.
 */
public class ResGetSortedScoresWithId extends ResBase implements HasData<List<ScoreWithId>>
{
    @Nullable
    private List<ScoreWithId> data;

    /**
     * Returns the stored list or null; the list is handed out directly, so changes to it change
     * this response.
     */
    @Nullable
    @Override
    public List<ScoreWithId> getData()
    {
        return data;
    }
}
