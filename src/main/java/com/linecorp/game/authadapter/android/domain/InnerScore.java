/*
 * Mutable score record with current, previous and overall bests, a factor and a last-update value,
 * all starting null.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.Nullable;

public class InnerScore {
	@Nullable private Double curScoreBest;
	@Nullable private Double factor;
	@Nullable private Double lastUpdate;
	@Nullable private Double prevScoreBest;
	@Nullable  private Double scoreBest;

	@Nullable public Double getCurScoreBest() {
		return curScoreBest;
	}

	@Nullable public Double getFactor() {
		return factor;
	}

	@Nullable public Double getLastUpdate() {
		return lastUpdate;
	}

	@Nullable public Double getPrevScoreBest() {
		return prevScoreBest;
	}

	@Nullable public Double getScoreBest() {
		return scoreBest;
	}

	/**
	 * This setter and the other two best-score setters take a primitive double, so they can never
	 * store null. factor and lastUpdate take Double and can be reset to null.
	 */
	public void setCurScoreBest(double arg) {
		curScoreBest = arg;
	}

	public void setFactor(Double arg) {
		factor = arg;
	}

	public void setLastUpdate(Double arg) {
		lastUpdate = arg;
	}

	public void setPrevScoreBest(double arg) {
		prevScoreBest = arg;
	}

	public void setScoreBest(double arg) {
		scoreBest = arg;
	}
	@Override
	public String toString() {
		return Objects.toStringHelper(this).toString();
	}
}
