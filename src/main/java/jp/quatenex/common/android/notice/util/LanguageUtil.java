package jp.quatenex.common.android.notice.util;

import java.util.Locale;

/**
 * Language and country codes of a locale, as the notice server takes them.
 */
public final class LanguageUtil {

    private LanguageUtil() {
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        return getLanguageCode(Locale.getDefault());
    }

    /**
     * "in" is sent as "id"; Chinese carries its script: "zh-Hans" for China and no country,
     * "zh-Hant" elsewhere.
     */
    public static String getLanguageCode(final Locale locale) {
        final String language = locale.getLanguage();
        if ("in".equals(language)) {
            return "id";
        }
        if ("zh".equals(language)) {
            final String country = locale.getCountry();
            return country.isEmpty() || Locale.CHINA.getCountry().equals(country) ? "zh-Hans" : "zh-Hant";
        }
        return language;
    }
}
