/*
 * Stand-in for the LINE ads SDK's cross promotion listener
 * (com.linecorp.ads.sdk.android.CrossPromotionEventListener), an ad service's SDK that can't be had
 * here. Called members only.
 */
package com.linecorp.ads.sdk.android;

public interface CrossPromotionEventListener {

    void onDismiss(CrossPromotion cp);

    void onLoadFail(CrossPromotion cp, String errorMessage);

    void onLoadFinish(CrossPromotion cp);
}
