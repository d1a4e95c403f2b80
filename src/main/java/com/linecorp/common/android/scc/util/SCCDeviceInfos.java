/*
 * Collects device and locale facts: the app version, a country code of at most two characters, the
 * language, UTC offset text, and a user-agent string built from the SCC version, country and
 * language. getCountryCode tries the SIM, then the resources configuration, then the default
 * locale, and falls back to "ZZ". The UTC offset string is cached in two static fields and rebuilt
 * only when the default zone's raw offset changes.
 */
package com.linecorp.common.android.scc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.linecorp.common.android.scc.SCCConstants;

import java.util.Locale;
import java.util.TimeZone;

public class SCCDeviceInfos {


    private static String cachedOffsetStringLocalTimeFromUTC = null;
    /**
     * Long.MIN_VALUE is outside the int range of raw offsets, so it can never match a real offset
     * before the first build.
     */
    private static long lastRawOffsetInTimeZone = Long.MIN_VALUE;

    public static String getApplicationVersion(Context context) {
        String ver = null;

            PackageInfo info;
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // The version name then has spaces and dots turned into underscores by
                // replace2String.
                ver = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        // A null versionName, or a missing package, gives an empty string.
        return ver == null ? "" : replace2String(ver);
    }
    
    /**
     * Country code from SIM, then configuration, then default locale; "ZZ" if none is valid.
     */
    public static String getCountryCode(Context context) {
        String countryCode = null;

            countryCode = getCountryCodeBySim(context);
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }

            countryCode = getCountryCodeByConfig(context);
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }

            countryCode = getCountryCodeByLocale();
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }

            countryCode = "ZZ";
        return countryCode;
    }

    public static String getCountryCodeByConfig(Context context) {
        String countryCode = null;

            // Unlike the SIM and locale sources, this value is not upper-cased.
            countryCode = context.getResources().getConfiguration().locale.getCountry();

        return countryCode;
    }

    public static String getCountryCodeByLocale() {
        String countryCode = null;

            countryCode = Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);

        return countryCode;
    }

    public static String getCountryCodeBySim(Context context) {
        String countryCode = null;

            countryCode = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase(Locale.ENGLISH);

        return countryCode;
    }

    /**
     * language
     */
    public static String getLanguage() {

        return Locale.getDefault().getLanguage();
    }

    public static String getOffsetStringLocalTimeFromUTC() {

        // getRawOffset excludes daylight saving, so the text reflects standard time even during
        // summer time.
        long rawOffSetMillisec = TimeZone.getDefault().getRawOffset();

        if (cachedOffsetStringLocalTimeFromUTC != null && lastRawOffsetInTimeZone == rawOffSetMillisec)
            return cachedOffsetStringLocalTimeFromUTC;

        lastRawOffsetInTimeZone = rawOffSetMillisec;

        StringBuilder sb = new StringBuilder();
        if (rawOffSetMillisec < 0) {
            sb.append("-");
            rawOffSetMillisec = rawOffSetMillisec * -1;
        } else {
            sb.append("+");
        }

        // Hours are not zero-padded, but minutes are: -34200000 ms gives "-", then 9, remainder
        // 1800000, 30 minutes, so "-9:30"; 0 gives "+0:00".
        sb.append(rawOffSetMillisec / (60 * 60 * 1000));
        sb.append(":");

        rawOffSetMillisec = rawOffSetMillisec % (60 * 60 * 1000);
        long offsetMin = rawOffSetMillisec / (60 * 1000);
        if (offsetMin < 10) {
            sb.append("0");
        }

        sb.append(offsetMin);
        cachedOffsetStringLocalTimeFromUTC = sb.toString();

        return cachedOffsetStringLocalTimeFromUTC;
    }

    public static String getUserAgent(Context context) {
        StringBuffer sb = new StringBuffer();
        // For example "SCC/<version>,2,JP,ja", with the country taken from getCountryCode.
        sb.append("SCC/").append(SCCConstants.getVersion()).append(",").append("2").append(",").append(getCountryCode(context)).append(",").append(getLanguage());
        return sb.toString();
    }

    private static boolean isValidCountryCode(String countryCode) {
        // Only emptiness and length are checked, so a one-character or non-letter code also
        // passes.
        return !TextUtils.isEmpty(countryCode) && countryCode.length() <= 2;
    }

    public static String replace2String(String changeTarget) {
        // For example "1.0 beta" becomes "1_0_beta".
        String ret = changeTarget.replace(" ", "_");
        ret = ret.replace(".", "_");
        return ret;
    }

}
