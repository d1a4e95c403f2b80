/*
 * Mutable ranking settings: factor, factor type and reserved reset timestamp, all Double and all
 * null until set. toString gives only the class name.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.Nullable;

public class InnerRankingMetaInfo {
	@Nullable private Double factor;
	@Nullable private Double factorType;
	@Nullable private Double reservedResetTimestamp;

	@Nullable
	public Double getFactor() {
	return factor;
	}
	
	@Nullable
	public Double getFactorType() {
	return factorType;
	}
	
	@Nullable
	public Double getReservedResetTimestamp() {
	return reservedResetTimestamp;
	}
	
	/**
	 * Setters overwrite without checks, so null is accepted and reverts the value to unset.
	 */
	public void setFactor(Double arg) {
	factor = arg;
	}

	public void setFactorType(Double arg) {
	factorType = arg;
	}
	
	public void setReservedResetTimestamp(Double arg) {
	reservedResetTimestamp = arg;
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(this).toString();
	}
}
