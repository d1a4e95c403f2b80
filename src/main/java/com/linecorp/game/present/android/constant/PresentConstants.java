package com.linecorp.game.present.android.constant;

import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PresentConstants {
    private static final int SDK_MAJOR_VERSION = 0;
    private static final int SDK_MINOR_VERSION = 2;
    private static final int SDK_PATCH_VERSION = 0;
    private static final int SDK_BUILD_VERSION = 0;

    public static final String getVersion() {
        StringBuilder builder = new StringBuilder();
        builder.append(SDK_MAJOR_VERSION).append(".").append(SDK_MINOR_VERSION).append(".").append(SDK_PATCH_VERSION).append(".").append(SDK_BUILD_VERSION);
        return builder.toString();
    }

    /**
     * API name to server path, relative to the server address. The paths of sending, accepting
     * and listing presents are settings (LGCore.properties "present.apiPath.*").
     */
    public static final Map<String, String> apiPath = new HashMap<String, String>();

    static {
        apiPath.put("getPendingCount", "Present/1.0/pending/count");
        apiPath.put("getPresentMetaData", "Present/1.0/metadata/");
        for (String name : new String[] {"sendPresent", "acceptPresent", "getPendingList"}) {
            apiPath.put(name, LGCoreUtil.getInstance().getProperty("present.apiPath." + name, ""));
        }
    }

    public static final Long DEFAULT_SERVER_TIMEOUT = 10 * 1000L;

    // Error and Result related Code.
    public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;
    public static final Long ERROR_INVALID_PARAMETER = 0x20010L;
    public static final Long ERROR_RECEIVED_EMPTY_DATA = 0x20011L;
}
