/*
 * Holds the notice library's settings as static fields behind a private constructor, so they form
 * one process-wide state. Every request reads this state at the moment it is built. ApiHelper
 * copies most values into each request's query, so a setter affects only requests made after it
 * runs. Two setters only forward: the notification orientation goes to NotificationConfig and
 * board settings go to BoardManager. No value is checked for having been set; an unset field keeps
 * its Java default (null, false or zero), except the server address, which starts empty.
 */
package jp.quatenex.common.android.notice;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.BoardManager;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.model.LineNoticeDomain;
import jp.quatenex.common.android.notice.model.LineNoticePhase;
import jp.quatenex.common.android.notice.notification.NotificationConfig;

/**
 * The notice library's settings, set once by the app (LanConfigure) and read by every request.
 * The notice server's address is one of them. The app info last fetched is kept here for its
 * cache interval (minutes).
 */
public final class LineNoticeConfig {

    /**
     * Package-private with no setter in this class, so only code in this package can assign it;
     * ApiHelper's client reads it once, on first use, to build its user agent.
     */
    static Context context;
    static AbstractLineNoticeListener listener;
    private static boolean debug;
    /**
     * Starts as "" rather than null, so a URL built before setServerAddress is just the path, e.g.
     * "/notice/appinfo".
     */
    private static String serverAddress = "";
    private static String appId;
    private static LineNoticePhase phase;
    private static LineNoticeDomain domain;
    private static String language;
    private static String country;
    private static String userId;
    private static String defaultLanguage;
    private static String marketCode;
    private static Map<String, String> extras;
    private static boolean newly;
    private static String resPath;
    private static int connectionTimeout;
    private static boolean startup;
    /**
     * Only ever grows, and hosts match exactly as added, so "Example.com" and "example.com" are
     * separate entries.
     */
    private static final Set<String> validUserHosts = new HashSet<String>();
    private static long appInfoCacheInterval;
    private static long boardNewCountCacheInterval;
    /**
     * The app info last kept; appInfoTime is its companion, and clearAppInfoData resets only this
     * field, not the time.
     */
    static AppInfoData appInfoData;
    static long appInfoTime;

    private LineNoticeConfig() {
    }

    public static Context getContext() {
        return context;
    }

    public static AbstractLineNoticeListener getListener() {
        return listener;
    }

    public static void setDebug(boolean debug) {
        LineNoticeConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** The notice server, as scheme, host and port, e.g. "https://host:443". */
    public static void setServerAddress(String serverAddress) {
        LineNoticeConfig.serverAddress = serverAddress;
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static void setAppId(String appId) {
        LineNoticeConfig.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setPhase(LineNoticePhase phase) {
        LineNoticeConfig.phase = phase;
    }

    public static LineNoticePhase getPhase() {
        return phase;
    }

    public static void setDomain(LineNoticeDomain domain) {
        LineNoticeConfig.domain = domain;
    }

    public static LineNoticeDomain getDomain() {
        return domain;
    }

    public static void setLanguage(String language) {
        LineNoticeConfig.language = language;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setCountry(String country) {
        LineNoticeConfig.country = country;
    }

    public static String getCountry() {
        return country;
    }

    /**
     * Sent unchanged on every request and hashed by ApiHelper.makeUserHash; null or empty gives an
     * empty hash.
     */
    public static void setUserId(String userId) {
        LineNoticeConfig.userId = userId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setDefaultLanguage(String defaultLanguage) {
        LineNoticeConfig.defaultLanguage = defaultLanguage;
    }

    public static String getDefaultLanguage() {
        return defaultLanguage;
    }

    public static void setMarketCode(String marketCode) {
        LineNoticeConfig.marketCode = marketCode;
    }

    public static String getMarketCode() {
        return marketCode;
    }

    /**
     * The map is kept by reference, not copied, so entries changed later in it show up in later
     * requests, added after the common fields.
     */
    public static void setExtras(Map<String, String> extras) {
        LineNoticeConfig.extras = extras;
    }

    public static Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Sent on every request as newlyYN, "Y" for true and "N" for false.
     */
    public static void setIsNewly(boolean newly) {
        LineNoticeConfig.newly = newly;
    }

    public static boolean isNewly() {
        return newly;
    }

    /** Where the language files and images are, e.g. "assets/line_notice_resources/". */
    public static void setResPath(String resPath) {
        LineNoticeConfig.resPath = resPath;
    }

    public static String getResPath() {
        return resPath;
    }

    public static void setNotificationOrientation(int orientation) {
        NotificationConfig.setOrientation(orientation);
    }

    public static void setConnectionTimeout(int connectionTimeout) {
        LineNoticeConfig.connectionTimeout = connectionTimeout;
    }

    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    /** Set once the startup notices have been shown: notices for the startup only are dropped. */
    public static void setStartup(boolean startup) {
        LineNoticeConfig.startup = startup;
    }

    public static boolean isStartup() {
        return startup;
    }

    /** A host that the user's information may be given to (a board link to lan://userinfo). */
    public static void addValidUserHost(String host) {
        // Null and empty hosts are skipped, so isValidUserHost(null) and isValidUserHost("") stay
        // false.
        if (StringUtils.isNotEmpty(host)) {
            validUserHosts.add(host);
        }
    }

    public static boolean isValidUserHost(String host) {
        return validUserHosts.contains(host);
    }

    public static void setAppInfoCacheInterval(long minutes) {
        appInfoCacheInterval = minutes;
    }

    public static long getAppInfoCacheInterval() {
        return appInfoCacheInterval;
    }

    /**
     * BoardManager.getNewCount multiplies this by 60000 to get milliseconds, so 5 keeps a count
     * for 300000 ms and 0 never reuses one.
     */
    public static void setBoardNewCountCacheInterval(long minutes) {
        boardNewCountCacheInterval = minutes;
    }

    public static long getBoardNewCountCacheInterval() {
        return boardNewCountCacheInterval;
    }

    /**
     * Stored in BoardManager under its category, replacing any settings set earlier for that
     * category.
     */
    public static void setBoardInfo(BoardInfo boardInfo) {
        BoardManager.setBoardInfo(boardInfo);
    }

    /** Drops the kept app info, so that the next request asks the server. */
    public static void clearAppInfoData() {
        appInfoData = null;
    }
}
