package com.linecorp.ads.sdk.android;

import static com.linecorp.ads.sdk.android.Util.debug;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * This class handles Offerwall-specific JavaScript to native communication.
 * 
 */
public class WebViewOfferwallEventHandler extends WebViewCommonEventHandler {

	/**
	 * Creates a new WebViewOfferwallEventHandler object.
	 * 
	 * @param activity
	 *            activity
	 * @param webView
	 *            webview
	 */
	public WebViewOfferwallEventHandler(Activity activity, WebView webView) {
		super(activity, webView);
	}

	/**
	 * The closeOfferwall JavaScript event.
	 * 
	 * @param message
	 *            message
	 */
	@JavascriptInterface
	public void closeOfferwall(final String message) {
		debug(SDK_DEBUG, "");
		mActivity.finish();
	}

	/**
	 * The openPlayerView JavaScript event; starts the PlayerView for a result,
	 * passing on the Offerwall's debug flag.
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
		boolean isDebug = ((Offerwall) mActivity).debug;
		Offerwall activity = (Offerwall) mActivity;
		Intent intent = new Intent(activity, PlayerView.class);
		intent.putExtra("url", url);
		intent.putExtra("successCallback", callback);
		intent.putExtra("errorCallback", errorCallback);
		intent.putExtra("debug", isDebug);
		intent.putExtra("SDK_DEBUG", SDK_DEBUG);
		activity.startActivityForResult(intent, 1);
	}
}
