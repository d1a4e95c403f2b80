/*
 * Public face of the registration request body: callers build it through create, which passes all
 * six strings to the concrete value class, whose constructor throws NullPointerException on any
 * null argument; the abstract accessors expose the values read-only.
 */
package com.linecorp.game.pushadapter.android.http.domain;

public abstract class ReqRegisterBody {

    public static ReqRegisterBody create(final String appId,
                                         final String deviceId, 
                                         final String mid, 
                                         final String notifySvc, 
                                         final String countryCd, 
                                         final String langCd) {
        return new AutoValue_ReqRegisterBody(appId, deviceId, mid, notifySvc, countryCd, langCd);
    }

    public abstract String appId();
    public abstract String deviceId();
    public abstract String mid();
    public abstract String notifySvc();
    public abstract String countryCd();
    public abstract String langCd();
}
