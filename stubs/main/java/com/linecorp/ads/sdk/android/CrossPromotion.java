/*
 * Stand-in for the LINE ads SDK's cross promotion (com.linecorp.ads.sdk.android.CrossPromotion), an
 * ad service that can't be had here. Called members only. With no ads server, a promotion of an app
 * id and zone loads at once (on the main looper) and one without fails; presenting shows it in the
 * SDK's screen (Offerwall), whose closing dismisses it. It shows once per load.
 */
package com.linecorp.ads.sdk.android;

import static com.linecorp.ads.sdk.android.Util.isEmpty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class CrossPromotion {

    private static CrossPromotion sShown;

    private final Activity mActivity;
    private final String mAppId;
    private final String mZone;
    private final CrossPromotionEventListener mListener;
    private boolean mIsReady;

    public CrossPromotion(Activity activity, String appId, String zone, int orientation, CrossPromotionEventListener listener) {
        mActivity = activity;
        mAppId = appId;
        mZone = zone;
        mListener = listener;
    }

    public void load() {
        new Handler(mActivity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(mAppId) || isEmpty(mZone)) {
                    mListener.onLoadFail(CrossPromotion.this, "no app id or zone");
                } else {
                    mIsReady = true;
                    mListener.onLoadFinish(CrossPromotion.this);
                }
            }
        });
    }

    public boolean getIsReady() {
        return mIsReady;
    }

    public void presentFrom(Context context) {
        if (mIsReady) {
            mIsReady = false;
            sShown = this;
            context.startActivity(new Intent(context, Offerwall.class).putExtra(Offerwall.EXTRA_CROSS_PROMOTION, mAppId));
        }
    }

    /** The screen showing the promotion closed. */
    static void dismissed() {
        final CrossPromotion shown = sShown;
        sShown = null;
        if (shown != null) {
            shown.mListener.onDismiss(shown);
        }
    }
}
