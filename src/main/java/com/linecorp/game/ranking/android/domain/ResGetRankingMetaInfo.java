/*
 * Response body for the ranking meta info call. On top of the ResBase fields it keeps a cache
 * interval and a nullable list of RankingMetaInfo, exposed through HasData.getData.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ResGetRankingMetaInfo extends ResBase implements HasData<List<RankingMetaInfo>>
{
    private int cacheInterval;

    /**
     * Stays null until setData runs, so callers of getData must handle null.
     */
    @Nullable
    private List<RankingMetaInfo> data;

    public int getCacheInterval()
    {
        return cacheInterval;
    }

    @Nullable
    @Override
    public List<RankingMetaInfo> getData()
    {
        return data;
    }

    public void setCacheInterval(int cacheInterval)
    {
        this.cacheInterval = cacheInterval;
    }

    public void setData(List<RankingMetaInfo> data)
    {
        this.data = data;
    }

    /**
     * No fields are added to the helper, so the text shows only the class name.
     */
    @Override
    public String toString()
    {
        return Objects.toStringHelper(this).toString();
    }
}
