package com.linecorp.LGOPSEA;

import android.content.Intent;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import jp.co.zenledex.bisque.lib.BQAppPlatformManager;
import jp.co.zenledex.bisque.lib.BQClipboard;
import jp.co.zenledex.bisque.lib.BQClipboardDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQHandler;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcher;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.BQLineHelper;
import jp.co.zenledex.bisque.lib.BQNotification;
import jp.co.zenledex.bisque.lib.BQPaymentBridge;
import jp.co.zenledex.bisque.lib.BQPaymentDispatchable;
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
import jp.co.zenledex.bisque.lib.DRMoviePlayerManager;
import jp.co.zenledex.bisque.lib.DRToastManager;
import jp.co.zenledex.bisque.lib.HandlerJava;
import jp.co.zenledex.bisque.lib.IndependenceCrasher;
import jp.co.zenledex.bisque.lib.IndependenceException;
import jp.co.zenledex.bisque.lib.IndependenceHandler;

/**
 * The main Activity, host of the game engine: it hands the engine's bridges this Activity, its
 * handler and views, and is or owns the dispatchers that carry out the engine's requests.
 */
public class mana extends Cocos2dxActivity implements BQHandlerDispatcher, BQTouchDispatcher,
		BQPaymentDispatchable, IndependenceHandler, BQTypefaces.Implement {

	private Handler handler;
	private RelativeLayout layout;
	private BQPaymentBridge paymentBridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		GLSurfaceView glView = new Cocos2dxGLSurfaceView(this);
		layout = new RelativeLayout(this);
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

		BQHandlerDispatcherNotify.setDispatcher(this, handler);
		BQClipboardDispatcherNotify.setDispatcher(new BQClipboard(this), handler);
		BQSleepSettingDispatcherNotify.setDispatcher(new BQSleepSetting(this), handler);
		BQTouchDispatcherNotify.setDispatcher(this, handler);
		BQUrlSchemeDispatcherNotify.setDispatcher(new BQUrlScheme(this), handler);
		BQUpdateDispatcherNotify.setDispatcher(new BQUpdate(this), handler);

		new BQNotification(this).handleLocalNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		new BQNotification(this).handleLocalNotification(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DRMoviePlayerManager.onResume();
		BQLineHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		DRMoviePlayerManager.onSuspend();
		BQLineHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (BQLineHelper.isInitialize()) {
			BQLineHelper.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BQLineHelper.onActivityResult(requestCode, resultCode, data);
	}

	public void handlerPost(long func, long data, int type) {
		new BQHandler().handlerPost(func, data);
	}

	/**
	 * The view tag is the tag of a web view in this Activity's layout.
	 */
	public void setUserInteractionEnabled(boolean _enabled, int _view_tag) {
		BQWebView webView = webView(_view_tag);
		if (webView != null) {
			webView.setInteraction(_enabled);
		}
	}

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
		throw new IndependenceException(msg);
	}

	/**
	 * The resource name is a font file's path in the assets; a missing one gives null.
	 */
	public Typeface getTypeface(String _resource_name) {
		try {
			return Typeface.createFromAsset(getAssets(), _resource_name);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
