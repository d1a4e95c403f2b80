package jp.quatenex.common.android.notice.appinfo.dto;

import java.util.Map;

/** The app's current release as the notice server gives it; extras carry server addresses. */
public class AppInfoData {

    public String version;
    public int versionCode;
    public String marketAppLink;
    public String marketBrowserLink;
    public String marketShortUrl;
    private Map<String, String> extras;

    public Map<String, String> getExtras() {
        return extras;
    }
}
