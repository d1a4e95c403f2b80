/*
 * Stand-in for the LINE ads SDK's screen (com.linecorp.ads.sdk.android.Offerwall), an ad service's
 * that can't be had here. Called members only. It shows the offerwall, or a cross promotion (extra
 * EXTRA_CROSS_PROMOTION), in a web view whose page talks to the SDK through the JavaScript
 * interface JS_NAME: WebViewOfferwallEventHandler, or WebViewCrossPromotionEventHandler. With no
 * ads server its page is blank.
 */
package com.linecorp.ads.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Offerwall extends Activity {

    public static final String EXTRA_CROSS_PROMOTION = "crossPromotion";
    public static final String JS_NAME = "LineAds";

    public boolean debug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug = LineAdsSdk.getInstance().debug;
        final WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(isCrossPromotion() ? new WebViewCrossPromotionEventHandler(this, webView)
                : new WebViewOfferwallEventHandler(this, webView), JS_NAME);
        setContentView(webView);
        webView.loadUrl("about:blank");
    }

    @Override
    protected void onDestroy() {
        if (isCrossPromotion()) {
            CrossPromotion.dismissed();
        }
        super.onDestroy();
    }

    private boolean isCrossPromotion() {
        return getIntent().hasExtra(EXTRA_CROSS_PROMOTION);
    }
}
