/*
 * Mutable request bean carrying a transaction id, app id, country code and accept-language value.
 * Every field starts as an empty string, so unset fields read as "" rather than null, though the
 * setters accept anything.
 */
package com.linecorp.game.network.android.http.domain;

public class ReqBase {
    private String txid = "";
    private String appId = "";
    private String countryCode = "";
    private String acceptLanguage = "";

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public String getAppId() {
        return appId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getTxid() {
        return txid;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }
}
