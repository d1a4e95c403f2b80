package com.linecorp.game.present.android.constant;

import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PresentConstants {
    public static final String getVersion() {
        return "0.2";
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
