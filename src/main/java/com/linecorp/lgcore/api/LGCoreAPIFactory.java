package com.linecorp.lgcore.api;

import android.content.Context;

import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.listener.LGCoreListener;

/**
 * Thin static entry point for the SDK that hands every call to LGCore, so callers only see the
 * LGCoreAPI interface.
 */
public class LGCoreAPIFactory {
    /**
     * To initialize a LINE games SDK
     *
     * @param context
     *              Context
     * @param gameId
     *              Use gameId that you get when you signed in with LINE Games SDK Partner's site.
     * @param orientation
     *              Use android.content.pm.ActivityInfo.SCREEN_ORIENTATION_[ here ]
     * @param contactBaseUrl
     *              Input the contact URL that you registered in LINE Games SDK Partner's site.
     * @param gameUserId
     *              Use gameUserId if you want to use in the same game.
     * @param listener
     *              For notification.
     */
    public static LGCoreAPI createInstance(final Context context, final String gameId,
                                           final int orientation, final String contactBaseUrl,
                                           final String gameUserId, final LGCoreListener listener) {
        // The SDK instance is built by LGCore; this method adds no checks or defaults of its own.
        return LGCore.createInstance(context, gameId, orientation, contactBaseUrl, gameUserId, listener);
    }

    /**
     * Get instance of LINE Games SDK
     *
     * @return {@link LGCoreAPI}
     */
    public static LGCoreAPI getInstance() {
        // Returns whatever instance LGCore holds, so createInstance is expected to run first.
        return LGCore.getInstance();
    }
}
