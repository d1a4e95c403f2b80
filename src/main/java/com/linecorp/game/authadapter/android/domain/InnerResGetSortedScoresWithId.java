/*
 * Response that adds a nullable list of InnerScoreWithId to the inherited status fields and
 * exposes that list through HasData.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

import javax.annotation.Nullable;

public class InnerResGetSortedScoresWithId extends InnerResBase implements HasData<List<InnerScoreWithId>> {
	@Nullable private List<InnerScoreWithId> data;
	@Override
	@Nullable
	public List<InnerScoreWithId> getData() {
		return data;
	}

	public void setData(List<InnerScoreWithId> arg) {
		data = arg;
	}
	/**
	 * Output is limited to the class name because the helper gets no fields.
	 */
	@Override
	public String toString() {
		return Objects.toStringHelper(this).toString();
	}
}
