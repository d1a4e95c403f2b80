package jp.quatenex.common.android.notice.res;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeConsts;

/**
 * The screens' words, from "lang/LANGUAGE.properties" under LineNoticeConfig's resource path
 * (in the app's assets), in the notice language or else the default language. A word that
 * neither has is shown as its key.
 */
public final class NoticeLanguage {

    private static String loadedLanguage;
    private static Properties words = new Properties();

    private NoticeLanguage() {
    }

    public static synchronized String getString(String key) {
        String language = LineNoticeConfig.getLanguage();
        if (language == null || !language.equals(loadedLanguage)) {
            words = load(language);
            loadedLanguage = language;
        }
        return words.getProperty(key, key);
    }

    private static Properties load(String language) {
        Properties properties = new Properties();
        for (String name : new String[] {LineNoticeConfig.getDefaultLanguage(), language}) {
            try (InputStream in = open("lang/" + name + ".properties")) {
                properties.load(new InputStreamReader(in, "UTF-8"));
            } catch (IOException e) {
                LineNoticeConsts.LOG.debug("no language file for " + name);
            }
        }
        return properties;
    }

    /** A file under the resource path; a leading "assets/" names the app's assets. */
    static InputStream open(String name) throws IOException {
        String path = LineNoticeConfig.getResPath() + name;
        if (path.startsWith("assets/")) {
            path = path.substring("assets/".length());
        }
        return LineNoticeConfig.getContext().getAssets().open(path);
    }
}
