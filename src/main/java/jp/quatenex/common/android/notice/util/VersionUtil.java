package jp.quatenex.common.android.notice.util;

public final class VersionUtil {

    private VersionUtil() {
    }

    /**
     * The version in exactly the given number of dotted parts: missing parts are 0, extra ones
     * dropped ("15" in 2 parts is "15.0", "1.2.3.4" in 3 is "1.2.3").
     */
    public static String getNormalizedVersion(String version, int parts) {
        String[] given = version == null ? new String[0] : version.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(i < given.length && given[i].length() > 0 ? given[i] : "0");
        }
        return sb.toString();
    }
}
