/*
 * Holds the four values of one registration: device id, MID, language code and country code.
 * PushAdapterCore builds it both from request bodies and from decrypted preferences, then reads it
 * through the getters when comparing and storing. All fields are final and set once in the
 * constructor.
 */
package com.linecorp.game.pushadapter.android.core;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PushAdapterDeviceInfo {

    private final String deviceId;
    private final String mid;
    private final String langCd;
    private final String countryCd;

    /**
     * The parameter order is deviceId, mid, countryCd, langCd, and each value is assigned to the
     * field of the same name.
     */
    public PushAdapterDeviceInfo(final String deviceId,
                                 final String mid,
                                 final String countryCd,
                                 final String langCd) {
        this.deviceId = deviceId;
        this.mid = mid;
        this.countryCd = countryCd;
        this.langCd = langCd;
    }

    public String getCountryCd() {
        return countryCd;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLangCd() {
        return langCd;
    }

    public String getMid() {
        return mid;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
