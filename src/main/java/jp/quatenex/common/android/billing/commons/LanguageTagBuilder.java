/*
 * Turns a Locale into a short language tag: the language, plus a script subtag for Chinese only.
 * Indonesian's language code "in" is rewritten to "id". Chinese with no country or the
 * simplified-Chinese country becomes "zh-Hans", and any other Chinese country becomes "zh-Hant".
 * Every other language gives just its code, and a null locale or one with an empty language gives
 * "".
 */
package jp.quatenex.common.android.billing.commons;

import java.util.Locale;

/**
 * RFCのLanguage-Tag文字列の構築を行うクラス。
 */
public final class LanguageTagBuilder {

    private LanguageTagBuilder() {
    }

    /**
     * The result is the language alone or "language-identifier", for example "zh" and "Hant" give
     * "zh-Hant". An empty language gives "" whatever the other arguments are.
     */
    static String build(String language, String intentifier, String variant) {
        String result;
        if (StringUtils.isEmpty(language)) {
            result = "";
        } else {
            StringBuilder sb = new StringBuilder(10);
            sb.append(language);
            if (StringUtils.isNotEmpty(intentifier)) {
                sb.append('-').append(intentifier);
            }
            result = sb.toString();
        }
        return result;
    }

    public static String build(Locale locale) {
        String result;
        if (locale == null) {
            result = "";
        } else {
            String language = locale.getLanguage();

            if (StringUtils.isEmpty(language)) {
                result = "";
            } else {
                // Java's Locale reports Indonesian with the old code "in", so it is mapped to
                // "id".
                if ("in".equals(language)) {
                    language = "id";
                }

                String script = null;

                if ("zh".equals(language)) {
                    String country = locale.getCountry();

                    // Chinese without a country is treated as simplified, so Locale.CHINESE gives
                    // "zh-Hans".
                    if (StringUtils.isEmpty(country)) {
                        script = "Hans";
                    } else {
                        if (Locale.SIMPLIFIED_CHINESE.getCountry().equals(country)) {
                            script = "Hans";
                        } else {
                            // Any country other than CN, such as TW or HK, selects the traditional
                            // script, so zh_HK gives "zh-Hant".
                            script = "Hant";
                        }
                    }
                }

                result = build(language, script, null);
            }
        }
        return result;
    }
}
