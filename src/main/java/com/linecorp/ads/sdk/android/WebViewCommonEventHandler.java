package com.linecorp.ads.sdk.android;

import static com.linecorp.ads.sdk.android.Util.debug;
import static com.linecorp.ads.sdk.android.Util.isEmpty;
import static com.linecorp.ads.sdk.android.Util.isSet;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles common JavaScript to native communication.
 * 
 */
public class WebViewCommonEventHandler {

	private static String mADID;

	protected final boolean SDK_DEBUG = false;
	protected Activity mActivity;
	protected WebView mWebView;

	/**
	 * Creates a new WebViewCommonEventHandler object.
	 * 
	 * @param activity
	 *            activity
	 * @param webView
	 *            webview
	 */
	public WebViewCommonEventHandler(Activity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
	}

	/**
	 * Gets an OnClickListener that sends the given result to a JavaScript
	 * callback when the dialog button is clicked.
	 * 
	 * @param callback
	 *            callback method for the JavaScript event
	 * @param result
	 *            result
	 * @return OnClickListener
	 */
	private DialogInterface.OnClickListener alertCallBack(final String callback, final String result) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!isEmpty(callback)) {
					callback(callback, result);
				}
			}
		};
	}

	/**
	 * Updates the device's ADID value.
	 * 
	 * @param adID
	 *            device's ADID
	 */
	public static void updateADID(String adID) {
		mADID = adID;
	}

	/**
	 * Sends result to callback function on a web page.
	 * 
	 * @param callback
	 *            callback method for the JavaScript event
	 * @param result
	 *            result
	 */
	public void callback(final String callback, final String result) {
		debug(SDK_DEBUG, "");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(String.format("javascript:%s(%s);", callback, toJavaScriptString(result)));
			}
		});
	}

	/**
	 * Converts a value to a JavaScript string literal.
	 * 
	 * @param value
	 *            value
	 * @return quoted and escaped JavaScript string literal
	 */
	private static String toJavaScriptString(String value) {
		return JSONObject.quote(String.valueOf(value))
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	/**
	 * The echo JavaScript event.
	 * 
	 * @param message
	 *            message
	 * @param successCallback
	 *            success callback method for the JavaScript event
	 * @param errorCallback
	 *            error callback method for the JavaScript event
	 */
	@JavascriptInterface
	public void echo(String message, String successCallback, String errorCallback) {
		debug(SDK_DEBUG, "");

		if (!isEmpty(message)) {
			callback(successCallback, message);
		} else {
			callback(errorCallback, message);
		}
	}

	/**
	 * The getADID JavaScript event.
	 * 
	 * @return device's ADID
	 */
	@JavascriptInterface
	public String getADID() {
		return mADID;
	}

	/**
	 * The getInstallStatus JavaScript event.
	 * 
	 * @param aIDs
	 *            App IDs
	 * @param successCallback
	 *            success callback method for the JavaScript event
	 * @param errorCallback
	 *            error callback method for the JavaScript event
	 */
	@JavascriptInterface
	public void getInstallStatus(String aIDs, String successCallback, String errorCallback) {
		debug(SDK_DEBUG, "");

		PackageManager pm = mActivity.getPackageManager();
		Map<String, String> values = new HashMap<String, String>();

		try {
			JSONArray params = new JSONArray(aIDs);
			int i = 0;
			while (i < params.length()) {
				String bID = params.get(i).toString();
				try {
					pm.getApplicationInfo(bID, PackageManager.GET_META_DATA);
					values.put(bID, "true");
				} catch (PackageManager.NameNotFoundException e) {
					values.put(bID, "false");
				}
				i = i + 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			debug(true, "JSON Exception");
			callback(errorCallback, null);
			return;
		}

		String result = null;
		try {
			JSONObject jsonParam = new JSONObject();
			for (String key : values.keySet()) {
				jsonParam.put(key, values.get(key));
			}
			result = jsonParam.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			debug(true, "JSON Exception");
		}

		if (!isEmpty(result)) {
			callback(successCallback, result);
		} else {
			callback(errorCallback, result);
		}
	}

	/**
	 * The getLaunchStatus JavaScript event.
	 * 
	 * @param aIDs
	 *            App IDs
	 * @param successCallback
	 *            success callback method for the JavaScript event
	 * @param errorCallback
	 *            error callback method for the JavaScript event
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public void getLaunchStatus(String aIDs, String successCallback, String errorCallback) {
		debug(SDK_DEBUG, "");

		Map<String, String> values = new HashMap<String, String>();
		String result = "";

		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> rt = am.getRecentTasks(100, ActivityManager.RECENT_WITH_EXCLUDED);

		debug(SDK_DEBUG, "");

		try {
			JSONArray params = new JSONArray(aIDs);
			int i = 0;
			while (i < params.length()) {
				String id = params.get(i).toString();
				debug(SDK_DEBUG, "");
				for (ActivityManager.RecentTaskInfo recentTaskInfo : rt) {
					String pkgName = recentTaskInfo.baseIntent.getComponent().getPackageName();
					debug(SDK_DEBUG, "");
					if (id.equals(pkgName)) {
						debug(SDK_DEBUG, "");
						values.put(id, "true");
						break;
					}
					debug(SDK_DEBUG, "");
				}
				if (!values.containsKey(id)) {
					values.put(id, "false");
				}
				i = i + 1;
			}
		} catch (JSONException e) {
			debug(true, "JSON Exception");
			callback(errorCallback, result);
			return;
		}

		try {
			JSONObject jsonParam = new JSONObject();
			for (String key : values.keySet()) {
				jsonParam.put(key, values.get(key));
			}
			result = jsonParam.toString();
		} catch (JSONException e) {
			debug(true, "JSON Exception");
		}

		if (!isEmpty(result)) {
			callback(successCallback, result);
		} else {
			callback(errorCallback, result);
		}
	}

	/**
	 * The getLocalStorage JavaScript event.
	 * 
	 * @param key
	 *            key
	 * @param callback
	 *            callback method for the JavaScript event
	 */
	@JavascriptInterface
	public void getLocalStorage(String key, String callback) {
		String result = Util.getOnePref(mActivity, "LAS_STORAGE", key);
		debug(SDK_DEBUG, "");
		callback(callback, result);
	}

	/**
	 * The log JavaScript event.
	 * 
	 * @param log
	 *            log message
	 */
	@JavascriptInterface
	public void log(String log) {
		debug(SDK_DEBUG, "");
	}

	/**
	 * The openBrowser JavaScript event.
	 * 
	 * @param url
	 *            URL
	 */
	@JavascriptInterface
	public void openBrowser(String url) {
		debug(SDK_DEBUG, "");

		if (isSet(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
		}
	}

	/**
	 * The request JavaScript event.
	 * 
	 * @param callback
	 *            callback method for the JavaScript event
	 */
	@JavascriptInterface
	public void request(String callback) {
		debug(SDK_DEBUG, "");
		callback(callback, "callback");
	}

	/**
	 * The setLocalStorage JavaScript event.
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            value
	 */
	@JavascriptInterface
	public void setLocalStorage(String key, String value) {
		Util.setOnePref(mActivity, "LAS_STORAGE", key, value);
	}

	/**
	 * The setOrientation JavaScript event.
	 */
	@JavascriptInterface
	public void setOrientation() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * The showAlert JavaScript event.
	 * 
	 * @param title
	 *            title
	 * @param message
	 *            message
	 * @param callback
	 *            callback method for the JavaScript event
	 * @param cancel
	 *            label for cancel button
	 * @param neutral
	 *            label for neutral button
	 * @param ok
	 *            label for positive button
	 */
	@JavascriptInterface
	public void showAlert(String title, String message, String callback, String cancel, String neutral, String ok) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

		if (!isEmpty(title)) {
			alert.setTitle(title);
		}
		if (!isEmpty(message)) {
			alert.setMessage(message);
		}
		if (!isEmpty(cancel)) {
			alert.setNegativeButton(cancel, alertCallBack(callback, "0"));
		}
		if (!isEmpty(neutral)) {
			alert.setNeutralButton(neutral, alertCallBack(callback, "1"));
		}
		if (!isEmpty(ok)) {
			alert.setPositiveButton(ok, alertCallBack(callback, "2"));
		}

		if (isEmpty(cancel)) {
			alert.setNegativeButton("OK", alertCallBack(callback, "0"));
		}

		alert.show();
	}
}
