/*
 * Stand-in for Tune's event (com.tune.TuneEvent), part of an ad attribution SDK that can't be had
 * here. Called members only: a named event with an optional revenue and currency.
 */
package com.tune;

public class TuneEvent {

    private final String mName;
    private double mRevenue;
    private String mCurrencyCode;

    public TuneEvent(final String name) {
        mName = name;
    }

    public TuneEvent withRevenue(final double revenue) {
        mRevenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(final String currencyCode) {
        mCurrencyCode = currencyCode;
        return this;
    }

    @Override
    public String toString() {
        return mCurrencyCode == null ? mName : mName + " " + mRevenue + " " + mCurrencyCode;
    }
}
