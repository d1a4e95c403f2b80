package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

/**
 * Result of setting scores: the status alone, with no data field.
 */
public class ResSetScore extends ResBase implements HasData<String>
{
    @Nullable
    @Override
    public String getData()
    {
        return null;
    }
}
