/*
 * Score response that adds a nullable list of InnerScore to the inherited status fields. The list
 * is exposed through HasData.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

import javax.annotation.Nullable;

public class InnerResGetScore extends InnerResBase implements HasData<List<InnerScore>> {
	@Nullable private List<InnerScore> data;
	@Override
	@Nullable
	public List<InnerScore> getData() {
		return data;
	}

	public void setData(List<InnerScore> arg) {
		data = arg;
	}

	@Override
	public String toString() {
		// Prints only the class name; neither inherited nor own fields appear.
		return Objects.toStringHelper(this).toString();
	}
}
