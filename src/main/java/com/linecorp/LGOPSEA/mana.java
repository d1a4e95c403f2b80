/*
 * Hosts the game engine's GL view inside a relative layout and connects the engine's native
 * bridges to this Activity. onCreate builds the view tree, gives the context, handler and views to
 * the helper libraries, then registers dispatchers, all bound to the same main-thread handler.
 * This Activity itself serves the handler, touch, web view and notification requests; helper
 * objects serve the rest. Web view requests find their view by tag among the layout's children.
 * Lifecycle callbacks are forwarded to the movie player, the games service, the tracker and the
 * login helper, and notification registration reports back through the handler to the engine's
 * native callbacks.
 */
package com.linecorp.LGOPSEA;

import android.content.Intent;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.linecorp.air.sdk.Api;
import com.linecorp.lgcore.LGCoreConstants;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import jp.co.zenledex.bisque.lib.AwaitInvoker;
import jp.co.zenledex.bisque.lib.BQAppPlatformManager;
import jp.co.zenledex.bisque.lib.BQClipboard;
import jp.co.zenledex.bisque.lib.BQClipboardDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQHandler;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcher;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.BQLineHelper;
import jp.co.zenledex.bisque.lib.BQNotification;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcher;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQPaymentBridge;
import jp.co.zenledex.bisque.lib.BQPaymentDispatchable;
import jp.co.zenledex.bisque.lib.BQPlayGameService;
import jp.co.zenledex.bisque.lib.BQSleepSetting;
import jp.co.zenledex.bisque.lib.BQSleepSettingDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQTouchDispatcher;
import jp.co.zenledex.bisque.lib.BQTouchDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQTypefaces;
import jp.co.zenledex.bisque.lib.BQUpdate;
import jp.co.zenledex.bisque.lib.BQUpdateDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQUrlScheme;
import jp.co.zenledex.bisque.lib.BQUrlSchemeDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQWebView;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcher;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcherNotify;
import jp.co.zenledex.bisque.lib.DRMoviePlayerManager;
import jp.co.zenledex.bisque.lib.DRToastManager;
import jp.co.zenledex.bisque.lib.HandlerJava;
import jp.co.zenledex.bisque.lib.IndependenceCrasher;
import jp.co.zenledex.bisque.lib.IndependenceException;
import jp.co.zenledex.bisque.lib.IndependenceHandler;
import jp.co.zenledex.util.config.AppConfigure;

/**
 * The main Activity, host of the game engine: it hands the engine's bridges this Activity, its
 * handler and views, and is or owns the dispatchers that carry out the engine's requests.
 */
public class mana extends Cocos2dxActivity implements BQHandlerDispatcher, BQTouchDispatcher,
		BQPaymentDispatchable, IndependenceHandler, BQTypefaces.Implement, BQWebViewDispatcher,
		BQNotificationDispatcher {

	/** The id of the local notifications' status bar entries, which their key tells apart. */
	private static final int LOCAL_NOTIFICATION_ID = 1;

	/**
	 * Created in onCreate on the main thread and given to every dispatcher there;
	 * registNotification and the web view load check use it to get back to that thread.
	 */
	private Handler handler;
	/**
	 * Root of the content view: the GL view is its first child, and each web view is added after
	 * it; webView(int) searches only these direct children.
	 */
	private RelativeLayout layout;
	private BQPaymentBridge paymentBridge;
	/**
	 * Built in onCreate, then driven by onStart, onStop and onActivityResult, so those callbacks
	 * need onCreate to have run first.
	 */
	private BQPlayGameService playGameService;

	/** The AIR SDK's key: the product's isn't in this tree (the stand-in library takes any). */
	private static final int AIR_KEY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		GLSurfaceView glView = new Cocos2dxGLSurfaceView(this);
		layout = new RelativeLayout(this);
		// The GL view goes in first, so HandlerJava and the movie player receive views that are
		// already part of the layout.
		layout.addView(glView);
		setContentView(layout);

		BQJNIHelper.setContext(this);
		BQJNIHelper.initNativeContext(this);
		HandlerJava.initialize(this, handler, glView);
		DRToastManager.initialize(this, handler);
		DRMoviePlayerManager.initialize(this, handler, layout);
		BQAppPlatformManager.setContext(this);
		IndependenceCrasher.init(this);
		BQTypefaces.registImplement(this);
		Api.AirInitialize(this, new AirArmor(), AIR_KEY);
		MatAdapter.startTracker(this);
		// Sign-in starts when the engine asks; an account that signed in before connects on start.
		playGameService = new BQPlayGameService(this, false);

		// Each dispatcher gets the same handler; the clipboard, sleep, URL scheme and update
		// requests go to new helper objects bound to this Activity.
		BQHandlerDispatcherNotify.setDispatcher(this, handler);
		BQClipboardDispatcherNotify.setDispatcher(new BQClipboard(this), handler);
		BQSleepSettingDispatcherNotify.setDispatcher(new BQSleepSetting(this), handler);
		BQTouchDispatcherNotify.setDispatcher(this, handler);
		BQUrlSchemeDispatcherNotify.setDispatcher(new BQUrlScheme(this), handler);
		BQUpdateDispatcherNotify.setDispatcher(new BQUpdate(this), handler);
		BQWebViewDispatcherNotify.setDispatcher(this, handler);
		BQNotificationDispatcherNotify.setDispatcher(this, handler);

		// A launch from a tapped local notification carries it in the starting intent; onNewIntent
		// handles the same case while the Activity is already running.
		new BQNotification(this).handleLocalNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		new BQNotification(this).handleLocalNotification(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The games service connects here and disconnects in onStop before super.onStop, so each
		// start is matched by one stop.
		playGameService.onStart();
	}

	@Override
	protected void onStop() {
		playGameService.onStop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the games service and the login helper, one after the other.
		playGameService.onActivityResult(requestCode, resultCode, data);
		BQLineHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DRMoviePlayerManager.onResume();
		MatAdapter.measureSession(this);
		BQLineHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		// The helpers pause before super.onPause, the reverse of the order in onResume.
		DRMoviePlayerManager.onSuspend();
		BQLineHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The login helper is torn down only when it was initialized.
		if (BQLineHelper.isInitialize()) {
			BQLineHelper.onDestroy();
		}
		super.onDestroy();
	}


	public void handlerPost(long func, long data, int type) {
		// func and data are native values, passed through unchanged to BQHandler.
		new BQHandler().handlerPost(func, data);
	}

	/**
	 * The view tag is the tag of a web view in this Activity's layout.
	 */
	public void setUserInteractionEnabled(boolean _enabled, int _view_tag) {
		// An unknown tag is ignored.
		BQWebView webView = webView(_view_tag);
		if (webView != null) {
			webView.setInteraction(_enabled);
		}
	}

	/**
	 * A linear scan of the layout's direct children that returns the first BQWebView whose tag
	 * matches. With duplicate tags the earliest-added view wins, and null means there is none.
	 * Every tag-based method below goes through it, so a view outside layout cannot be reached.
	 */
	BQWebView webView(int tag) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof BQWebView && ((BQWebView) child).tag == tag) {
				return (BQWebView) child;
			}
		}
		return null;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setBQPaymentBridge(BQPaymentBridge bridge) {
		paymentBridge = bridge;
	}

	public void independence(String msg) {
		// It throws rather than returns, so the exception travels up to whoever called
		// independence.
		throw new IndependenceException(msg);
	}

	/**
	 * The resource name is a font file's path in the assets; a missing one gives null.
	 */
	public Typeface getTypeface(String _resource_name) {
		try {
			// createFromAsset throws a RuntimeException for a missing or unreadable asset, which
			// becomes null here.
			return Typeface.createFromAsset(getAssets(), _resource_name);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * A web view goes into this Activity's layout, at its rectangle and front order; the engine
	 * finds it again by its tag.
	 */
	private BQWebView newWebView(int _x, int _y, int _width, int _height, int _tag, int _order, int _bounces,
			boolean _auth, String _authUser, String _authPass) {
		BQWebView webView = new BQWebView(this, this, AppConfigure.getWebViewErrorTemplate());
		webView.tag = _tag;
		// Bounces stay off unless the request equals the on constant.
		if (_bounces == webView.BQ_WEBVIEW_BOUNCES_ON) {
			webView.bouncesOn();
		}
		webView.setAuthInfo(_auth, _authUser, _authPass);
		// The view must be in layout before setRectWebView and setOrderWebView run, because both
		// find it by tag through the layout; called earlier, they would find nothing and silently
		// do nothing.
		layout.addView(webView);
		setRectWebView(_x, _y, _width, _height, _tag);
		setOrderWebView(_order, _tag);
		return webView;
	}

	public boolean addWebView(int _x, int _y, int _width, int _height, String _url, int _tag, int _order,
			int _bounces, boolean _auth, String _authUser, String _authPass) {
		// The load only starts here and finishes asynchronously; the true result just reports that
		// the view was created.
		newWebView(_x, _y, _width, _height, _tag, _order, _bounces, _auth, _authUser, _authPass).loadUrl(_url);
		return true;
	}

	public boolean addWebView(int _x, int _y, int _width, int _height, String _url, String _post, int _tag,
			int _order, int _bounces, boolean _auth, String _authUser, String _authPass) {
		// getBytes encodes the post body in the platform default charset, which is UTF-8 on
		// Android; a null _post throws before anything loads.
		newWebView(_x, _y, _width, _height, _tag, _order, _bounces, _auth, _authUser, _authPass)
				.postUrl(_url, _post.getBytes());
		return true;
	}

	public boolean addWebView(int _x, int _y, int _width, int _height, String _url, String[] _headerKeys,
			String[] _headerValues, int _tag, int _order, int _bounces, boolean _auth, String _authUser,
			String _authPass) {
		newWebView(_x, _y, _width, _height, _tag, _order, _bounces, _auth, _authUser, _authPass)
				.loadUrl(_url, headers(_headerKeys, _headerValues));
		return true;
	}

	/**
	 * _values needs at least as many entries as _keys; extra values are ignored, and a repeated
	 * key keeps its last value. For example, keys {"A","A"} with values {"1","2"} give {A=2}.
	 */
	private static Map<String, String> headers(String[] _keys, String[] _values) {
		Map<String, String> headers = new HashMap<String, String>();
		for (int i = 0; i < _keys.length; i++) {
			headers.put(_keys[i], _values[i]);
		}
		return headers;
	}

	/** The web view with the tag, with the request's credentials; null when there is none. */
	private BQWebView requestedWebView(int _tag, boolean _auth, String _authUser, String _authPass) {
		// The credentials are set before the caller loads, so this request already uses them.
		BQWebView webView = webView(_tag);
		if (webView != null) {
			webView.setAuthInfo(_auth, _authUser, _authPass);
		}
		return webView;
	}

	public void requestWebView(String _url, int _tag, boolean _auth, String _authUser, String _authPass) {
		BQWebView webView = requestedWebView(_tag, _auth, _authUser, _authPass);
		if (webView != null) {
			webView.loadUrl(_url);
		}
	}

	public void requestWebView(String _url, String _post, int _tag, boolean _auth, String _authUser,
			String _authPass) {
		BQWebView webView = requestedWebView(_tag, _auth, _authUser, _authPass);
		if (webView != null) {
			webView.postUrl(_url, _post.getBytes());
		}
	}

	public void requestWebView(String _url, String[] _headerKeys, String[] _headerValues, int _tag,
			boolean _auth, String _authUser, String _authPass) {
		BQWebView webView = requestedWebView(_tag, _auth, _authUser, _authPass);
		if (webView != null) {
			webView.loadUrl(_url, headers(_headerKeys, _headerValues));
		}
	}

	/** Cookies are the app's, shared by all its web views. */
	public void clearCookie(int _tag) {
		CookieManager.getInstance().removeAllCookie();
	}

	public void enableCookie(boolean _enable, int _tag) {
		// The cookie manager is global, so this applies to every web view of the app, whatever the
		// tag.
		CookieManager.getInstance().setAcceptCookie(_enable);
	}

	public void clearCache(int _tag) {
		BQWebView webView = webView(_tag);
		if (webView != null) {
			// clearCache(true) also removes the disk files, and the WebView cache belongs to the
			// whole app rather than to this one view.
			webView.clearCache(true);
		}
	}

	public void enableCache(boolean _enable, int _tag) {
		BQWebView webView = webView(_tag);
		if (webView != null) {
			// Disabling sets LOAD_NO_CACHE for later loads only; the existing cache stays until
			// clearCache.
			webView.getSettings().setCacheMode(_enable ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
		}
	}

	public void removeWebView(int _tag) {
		BQWebView webView = webView(_tag);
		if (webView != null) {
			// The view is removed from layout before destroy, so a later lookup by this tag finds
			// nothing.
			layout.removeView(webView);
			webView.destroy();
		}
	}

	public void setRectWebView(int _x, int _y, int _width, int _height, int _tag) {
		BQWebView webView = webView(_tag);
		if (webView != null) {
			// Width and height are the view's size in pixels, and x and y become left and top
			// margins from the layout's corner. For example, (10, 20, 300, 200) gives a 300×200
			// view starting 10 px right and 20 px down.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_width, _height);
			params.leftMargin = _x;
			params.topMargin = _y;
			webView.setLayoutParams(params);
		}
	}

	/** A higher order is nearer the front. */
	public void setOrderWebView(int _order, int _tag) {
		BQWebView webView = webView(_tag);
		if (webView != null) {
			// setZ draws siblings by elevation, so order 2 draws over order 1 whatever their child
			// order.
			webView.setZ(_order);
		}
	}

	public void enableWebView(boolean _enable, int _tag) {
		BQWebView webView = webView(_tag);
		if (webView != null) {
			// INVISIBLE keeps the view's space, page and state; it only stops drawing it.
			webView.setVisibility(_enable ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void reloadWebView(int _tag) {
		BQWebView webView = webView(_tag);
		if (webView != null) {
			webView.reload();
		}
	}

	public void bouncesWebView(boolean _enable, int _tag) {
		BQWebView webView = webView(_tag);
		if (webView != null) {
			if (_enable) {
				webView.bouncesOn();
			} else {
				webView.bouncesOff();
			}
		}
	}

	public void executeJsInWebView(String _jscode, int _tag) {
		BQWebView webView = webView(_tag);
		if (webView != null) {
			// No result callback is passed, so the script's value is discarded.
			webView.evaluateJavascript(_jscode, null);
		}
	}

	/** The engine's answer, carried back from the handler's thread: true when it takes the link. */
	public boolean callbackForWebViewShouldStartLoadWithRequest(final String url, final int tag) {
		// The holder exists because the inner runnable cannot assign a local boolean.
		final manaResult result = new manaResult(this);
		// invokeAndWait blocks this thread while the handler's thread asks the engine, then this
		// method returns whatever the runnable stored.
		new AwaitInvoker().invokeAndWait(handler, new Runnable() {
			@Override
			public void run() {
				result.ret = BQWebView.nativeCallbackFuncForWebViewShouldStartLoadWithRequest(url, tag);
			}
		}, 1);
		return result.ret;
	}

	public void callbackForWebViewDidFinishLoad(int tag) {
		BQWebView.nativeCallbackFuncForWebViewDidFinishLoad(tag);
	}

	public void callbackForWebViewDidFailLoadWithError(String json) {
		BQWebView.nativeCallbackFuncForWebViewDidFailLoadWithError(json);
	}

	/**
	 * Registers with GCM for the project number that the engine gave LGCore, off the main thread as
	 * GCM blocks; its answer, the token or the error, comes back on the handler. Messages then come
	 * to GCMIntentService.
	 */
	public void registNotification() {
		// The instance is taken on the calling thread and then used by the worker thread.
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// register blocks on the network, hence the thread. Success and failure each
					// post exactly one callback to the handler, so the engine always hears back on
					// the main thread.
					final String token = gcm.register(LGCoreConstants.GCM_PROJECT_NUMBER);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callbackForRegistNotification(token);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Only IOException is caught here; its message may be null and is
							// passed on as it is.
							callbackForReceiveNotificationError(e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/** The notification opens this Activity, under the app's name. */
	public void registLocalNotification(long _fireDate, String _key, String _message) {
		// The app name becomes the title, and the class name lets the notification reopen this
		// Activity, which then reads it in onCreate or onNewIntent.
		new BQNotification(this).registLocalNotification(_fireDate, _key, _message, getString(R.string.app_name),
				LOCAL_NOTIFICATION_ID, getClass().getName());
	}

	public void cancelLocalNotification(String _key) {
		// The same id as at registration, so together with the key it matches the entry to cancel.
		new BQNotification(this).cancelLocalNotification(_key, LOCAL_NOTIFICATION_ID);
	}

	public void callbackForRegistNotification(String _string) {
		// Each of the three callbacks only forwards its string to the engine's native side.
		BQNotificationDispatcherNotify.nativeCallbackFuncForRegistNotification(_string);
	}

	public void callbackForReceiveNotification(String _string) {
		BQNotificationDispatcherNotify.nativeCallbackFuncForReceiveNotification(_string);
	}

	public void callbackForReceiveNotificationError(String _string) {
		BQNotificationDispatcherNotify.nativeCallbackFuncForReceiveNotificationError(_string);
	}
}
