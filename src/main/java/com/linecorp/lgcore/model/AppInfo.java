/*
 * Mutable holder for the app version and the two market links; each field starts non-null, so a
 * getter returns null only after its setter was given null.
 */
package com.linecorp.lgcore.model;

/**
 * The app's version and market links as the notice server last gave them; kept in LGLoginData.
 */
public class AppInfo {
    private String appVersion = "";
    private String marketAppLink = "";
    private String marketBrowserLink = "";

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Setters store the value as given, without trimming or null checks.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMarketAppLink() {
        return marketAppLink;
    }

    public void setMarketAppLink(String marketAppLink) {
        this.marketAppLink = marketAppLink;
    }

    public String getMarketBrowserLink() {
        return marketBrowserLink;
    }

    public void setMarketBrowserLink(String marketBrowserLink) {
        this.marketBrowserLink = marketBrowserLink;
    }

    @Override
    public String toString() {
        // Prints all three fields, links included, for logging.
        return "AppInfo{appVersion=" + appVersion + ", marketAppLink=" + marketAppLink
                + ", marketBrowserLink=" + marketBrowserLink + "}";
    }
}
