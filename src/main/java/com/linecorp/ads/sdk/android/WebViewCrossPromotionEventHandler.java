package com.linecorp.ads.sdk.android;

import static com.linecorp.ads.sdk.android.Util.debug;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * This class handles CrossPromotion-specific JavaScript to native communication.
 * 
 */
public class WebViewCrossPromotionEventHandler extends WebViewCommonEventHandler {

	/**
	 * Creates a new WebViewCrossPromotionEventHandler object.
	 * 
	 * @param activity
	 *            activity
	 * @param webView
	 *            webview
	 */
	public WebViewCrossPromotionEventHandler(Activity activity, WebView webView) {
		super(activity, webView);
	}

	/**
	 * The closeOfferwall JavaScript event.
	 * 
	 * @param message
	 *            message
	 */
	@JavascriptInterface
	public void closeOfferwall(String message) {
		debug(SDK_DEBUG, "");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.onBackPressed();
			}
		});
	}

	/**
	 * The openPlayerView JavaScript event; starts the PlayerView for a result.
	 * 
	 * @param url
	 *            URL
	 * @param callback
	 *            success callback method for the JavaScript event
	 * @param errorCallback
	 *            error callback method for the JavaScript event
	 */
	@JavascriptInterface
	public void openPlayerView(String url, String callback, String errorCallback) {
		debug(SDK_DEBUG, "");
		Intent intent = new Intent(mActivity, PlayerView.class);
		intent.putExtra("url", url);
		intent.putExtra("successCallback", callback);
		intent.putExtra("errorCallback", errorCallback);
		intent.putExtra("SDK_DEBUG", SDK_DEBUG);
		mActivity.startActivityForResult(intent, 1);
	}
}
