package com.linecorp.game.guestlogin.android.constant;

import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * API name to the path on the guest auth server; the app id and the device's UUID follow it. The
 * paths are settings (LGCore.properties "guestlogin.apiPath.*").
 */
public class ConstantInfo {

    public static final Map<String, String> apiPath = new HashMap<String, String>();

    static {
        for (String name : new String[] {"addUser", "refreshToken"}) {
            apiPath.put(name, LGCoreUtil.getInstance().getProperty("guestlogin.apiPath." + name, ""));
        }
    }
}
