/*
 * Response whose payload is one InnerPendingCount, exposed through HasData and null until set. The
 * status fields are inherited.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.network.android.http.domain.HasData;

import javax.annotation.Nullable;

public class InnerResPendingCount extends InnerResBase implements HasData<InnerPendingCount> {
	@Nullable private InnerPendingCount data;

	@Override
	@Nullable
	public InnerPendingCount getData() {
		return data;
	}

	public void setData(InnerPendingCount arg) {
		data = arg;
	}
	/**
	 * Prints only the class name, not the counts.
	 */
	@Override
	public String toString() {
		return Objects.toStringHelper(this).toString();
	}
}
