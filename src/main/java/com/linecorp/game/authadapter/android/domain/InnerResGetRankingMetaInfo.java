/*
 * Ranking-metadata response that adds a cache interval and a list of InnerRankingMetaInfo. It
 * inherits status, message and txid from InnerResBase and exposes the list through HasData.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

import javax.annotation.Nullable;

public class InnerResGetRankingMetaInfo extends InnerResBase implements HasData<List<InnerRankingMetaInfo>> {
	/**
	 * Both fields are null until set, so callers must handle a missing interval or list.
	 */
	@Nullable private Double cacheInterval;
	@Nullable private List<InnerRankingMetaInfo> data;

	@Nullable
	public Double getCacheInterval() {
	return cacheInterval;
	}
	
	@Override
	@Nullable
	public List<InnerRankingMetaInfo> getData() {
	return data;
	}
	
	public void setCacheInterval(Double arg) {
	cacheInterval = arg;
	}
	
	public void setData(List<InnerRankingMetaInfo> arg) {
	data = arg;
	}
	@Override
	public String toString() {
		return Objects.toStringHelper(this).toString();
	}
}
