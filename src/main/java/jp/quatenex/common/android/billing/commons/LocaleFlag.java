/*
 * Lists the UI languages the app can be translated into, each with its Locale and a language tag
 * from LanguageTagBuilder. getInstance maps an arbitrary Locale onto one of these constants by its
 * language. Chinese is then split by country: no country or CN gives zh_CN, and any other country
 * gives zh_TW. An unsupported language or a null locale gives null.
 */
package jp.quatenex.common.android.billing.commons;

import java.util.HashMap;
import java.util.Locale;

/**
 * UIで指定可能な言語種<br>
 * UIの多言語翻訳のフラグとして利用する。
 * 
 */
public enum LocaleFlag {
    en(Locale.ENGLISH),
    ja(Locale.JAPANESE),
    ko(Locale.KOREAN),
    zh_CN(Locale.SIMPLIFIED_CHINESE),
    zh_TW(Locale.TRADITIONAL_CHINESE)
    ;

    private static final HashMap<String, LocaleFlag> langToFlagMap;
    static {
        // zh_CN and zh_TW share the language "zh", so the later put leaves "zh" mapped to zh_TW.
        // getInstance then chooses between the two by country.
        langToFlagMap = new HashMap<String, LocaleFlag>();
        for (LocaleFlag flag : values()) {
            langToFlagMap.put(flag.locale.getLanguage(), flag);
        }
    }

    public static LocaleFlag getInstance(Locale locale) {
        LocaleFlag result;
        if (locale == null) {
            result = null;
        } else {
            result = langToFlagMap.get(locale.getLanguage());
            if (result != null) {
                // For example zh_HK finds zh_TW through "zh" and keeps it, while plain "zh" or
                // zh_CN is switched to zh_CN.
                switch (result) {
                    case zh_CN:
                    case zh_TW:
                        String country = locale.getCountry();
                        if (StringUtils.isEmpty(country)
                                || Locale.SIMPLIFIED_CHINESE.getCountry().equals(country)) {
                            result = zh_CN;
                        } else {
                            result = zh_TW;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    public final Locale locale;

    public final String languageTag;

    private LocaleFlag(Locale locale) {
        this.locale = locale;
        // This gives "en", "ja", "ko", "zh-Hans" and "zh-Hant" for the five constants.
        this.languageTag = LanguageTagBuilder.build(locale);
    }

}
