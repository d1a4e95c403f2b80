/*
 * Registers the device's push client details with a PushAdapterCore, and the nested Dagger Module
 * builds it as a singleton. registerClientInfo reaches the core only when both deviceId and mid
 * are non-empty. In that case it generates its own transaction id and adds the app id and locale
 * codes itself.
 */
package com.linecorp.lgcore.ext;

import android.text.TextUtils;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.shaded.dagger.Provides;
import com.linecorp.game.pushadapter.android.core.PushAdapterCore;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;

import javax.inject.Singleton;

/**
 * LGCore push adapter extension wrapping the push adapter core APIs of {@link PushAdapterCore}.
 */
public class LGPush {

    private static final String TAG = LGPush.class.getName();
    final PushAdapterCore core;

    LGPush(PushAdapterCore core) {
        this.core = core;
    }

    public void registerClientInfo(final String deviceId, final String mid, final String notiType,
                                   final String commonDeviceUUID) {
        LGEnsure.logParams(TAG, "registerClientInfo", "deviceId", deviceId, "notiType", notiType, "commonDeviceUUID", commonDeviceUUID);

        // TextUtils.isEmpty is true for null or "", so a missing deviceId or mid skips the core
        // call and only logs.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(mid)) {
            // A fresh transaction id is made per registration; callers do not supply one.
            String txid = LGTxid.get();
            // The app id is read from the LGCore singleton at call time, and the language and
            // country codes come from LGCoreConstants.
            core.registerClientInfo(txid, commonDeviceUUID, LGCore.getInstance().getAppId(), mid, deviceId, notiType,
                    LGCoreConstants.languageCode, LGCoreConstants.countryCode);
        } else {
            LGEnsure.logParams(TAG, "registerClientInfo", "deviceId or mid is empty. Skip to call registerClientInfo()");
        }
    }

    @com.linecorp.game.commons.android.shaded.dagger.Module(injects = LGPush.class, library = true, complete = false)
    public static class Module {
        /**
         * One LGPush per graph, built from a PushAdapterCore bound by another module.
         */
        @Provides @Singleton
        LGPush providesLGPush(PushAdapterCore core) {
            return new LGPush(core);
        }
    }

}
