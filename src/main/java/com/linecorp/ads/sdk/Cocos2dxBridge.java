/*
 * Exposes the ads SDK to Cocos2d-x native code as static methods. Plain calls pass straight
 * through to the LineAdsSdk singleton. Cross promotions are created per integer identifier, cached
 * once loaded, and reported back through native callbacks that carry the same identifier.
 * Presenting a cached promotion removes it, so the native side must load again before presenting
 * under that identifier a second time.
 */
package com.linecorp.ads.sdk;

import android.app.Activity;

import com.linecorp.ads.sdk.android.CrossPromotion;
import com.linecorp.ads.sdk.android.CrossPromotionEventListener;
import com.linecorp.ads.sdk.android.LineAdsSdk;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Cocos2dxBridge {
    /**
     * Keyed by the identifier as a decimal string; holds only promotions whose load finished and
     * that have not yet been presented. A later load under the same identifier replaces the entry
     * when it finishes.
     */
    private static HashMap<String, CrossPromotion> mCrossPromotionHashMap = new HashMap<String, CrossPromotion>();

    public static boolean debug() {
        return LineAdsSdk.getInstance().debug;
    }

    public static boolean deleteQueue() {
        return LineAdsSdk.getInstance().deleteQueue();
    }

    /**
     * Returns false both for identifiers with nothing cached and for cached promotions that the
     * SDK does not report as ready.
     */
    public static boolean getCrossPromotionIsReady(int identifier) {
        CrossPromotion cp = mCrossPromotionHashMap.get(Integer.toString(identifier));
        return cp != null && cp.getIsReady();
    }

    public static void loadCrossPromotion(String appId, String zone, int orientation, final int identifier) {
        // The Cocos2d-x context is cast to Activity because the CrossPromotion constructor takes
        // one; the promotion is only cached when onLoadFinish fires.
        CrossPromotion cp = new CrossPromotion((Activity)Cocos2dxActivity.getContext(), appId, zone, orientation, new CrossPromotionEventListener() {
            @Override
            public void onDismiss(CrossPromotion cp) {
                Cocos2dxBridge.onCrossPromotionDismiss(identifier);
            }

            @Override
            public void onLoadFail(CrossPromotion cp, String errorMessage) {
                // A failed load also drops any earlier promotion cached under the same identifier
                // before native code is notified.
                Cocos2dxBridge.mCrossPromotionHashMap.remove(Integer.toString(identifier));
                Cocos2dxBridge.onCrossPromotionLoadFail(identifier, errorMessage);
            }

            @Override
            public void onLoadFinish(CrossPromotion cp) {
                // The promotion is stored before native code is notified, so a
                // getCrossPromotionIsReady call made from that callback already finds it.
                Cocos2dxBridge.mCrossPromotionHashMap.put(Integer.toString(identifier), cp);
                Cocos2dxBridge.onCrossPromotionLoadFinish(identifier);
            }
        });
        cp.load();
    }

    /**
     * Implemented in native code; each callback receives the identifier or callbackId that the
     * native caller supplied.
     */
    private static native void onConnect(int identifier);

    private static native void onCrossPromotionDismiss(int identifier);

    private static native void onCrossPromotionLoadFail(int identifier, String errorMessage);

    private static native void onCrossPromotionLoadFinish(int identifier);

    public static boolean openOfferwall(String name, String data, int action) {
        return LineAdsSdk.getInstance().openOfferwall(name, data, action);
    }

    public static void presentCrossPromotion(int identifier) {
        // Removing before presenting makes a second present with the same identifier a no-op, and
        // an unknown identifier is ignored.
        CrossPromotion cp = mCrossPromotionHashMap.remove(Integer.toString(identifier));
        if (cp != null) {
            cp.presentFrom(Cocos2dxActivity.getContext());
        }
    }

    public static boolean requestAction(String name, String data) {
        return LineAdsSdk.getInstance().requestAction(name, data);
    }

    public static void requestConnect(String zoneId, String payload, String username, final int callbackId) {
        // callbackId is handed back to native code through onConnect when the SDK runs this
        // completion runnable.
        LineAdsSdk.getInstance().requestConnect(Cocos2dxActivity.getContext(), zoneId, payload, username, new Runnable() {
            @Override
            public void run() {
                onConnect(callbackId);
            }
        });
    }

    public static boolean requestInstall(String appId) {
        return LineAdsSdk.getInstance().requestInstall(appId);
    }

    public static void setDebug(boolean debug) {
        LineAdsSdk.getInstance().debug = debug;
    }

    public static boolean validOfferwall(String type) {
        // Returns true whatever type is passed.
        return true;
    }
}
