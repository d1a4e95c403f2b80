/*
 * A WebView subclass driven by a BQWebViewDispatcher. The constructor sets up DOM storage, an
 * error template and a zoom switch that can only turn on in debuggable builds. initDispatcher
 * installs a WebViewClient that reports finished loads, load failures and URL-loading decisions
 * back to the dispatcher, tagged with the public tag field. onTouchEvent accepts a gesture only if
 * it began with a touch-down inside the view, and converts coordinates to view-local ones before
 * WebView sees them. overScrollBy limits vertical over-scroll to 15% of the view height while
 * bounces is on, and resetOverScroll moves the last recorded position back into range when a touch
 * is refused.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BQWebView extends WebView{
	//private
	private final String TAG = "BQWebView";
	
	//move flag
	private boolean move = false;
	/**
	 * Set only when an ACTION_DOWN lands inside the view; while it is false, onTouchEvent refuses
	 * every other action that lands inside.
	 */
	private boolean touchStartedInView = false;
	
	//scroll
    private int old_scrollY;
    /**
     * Vertical scroll range last passed to overScrollBy, used by resetOverScroll as the upper
     * bound; the constructor only seeds it.
     */
    private int scrollHeightMax;
    /**
     * Counts consecutive onOverScrolled calls whose scrollY is at or past -bounceMargin and is
     * cleared when the position leaves that band; while bounces is off it is cleared before each
     * count, so it never exceeds 1.
     */
    private int count;
    /**
     * When true, overScrollBy allows a vertical over-scroll margin of 15% of the view height; it
     * is toggled by bouncesOn and bouncesOff.
     */
    private boolean bounces;
    
    //key code
    private boolean enableBackKey = false;
    /**
     * Chooses how onTouchEvent tests and maps coordinates: when true, event positions are taken as
     * already view-local; when false, they are compared with getLeft/Top/Right/Bottom and shifted
     * by left and top.
     */
    private boolean enableBringToFront = false;
    
    //activity
    private static Context wcontext;
    
    //auth
    private boolean auth = false;
    /**
     * Credentials given in answer to HTTP auth challenges; setAuthInfo replaces them only when it
     * enables auth.
     */
    private String authusername = "";
    private String authpassword = "";
    
    //dispatcher
    private BQWebViewDispatcher dispatcher;
    
    //webViewTag
    public int tag = 0;
    
    //publick define section
    //bounces type
    public final int BQ_WEBVIEW_BOUNCES_OSDEFAULT = 0;
    public final int BQ_WEBVIEW_BOUNCES_OFF = 1;
    public final int BQ_WEBVIEW_BOUNCES_ON = 2;
    
    //エラー時のテンプレートHTML
    private final String ERROR_TEMPLATE_PATH = "file:///android_asset/";
    /**
     * Inline fallback page, loaded when a template file name is set but no asset of that name can
     * be opened.
     */
    private final String ERROR_TEMPLATE_CODE = "<html><body style='background: black;'><p " +
    		"style='color: red;'>Unable to load webview error template file.</p></body></html>";
    /**
     * Asset name resolved under ERROR_TEMPLATE_PATH and set only by the three-argument
     * constructor; the AttributeSet constructor leaves it unset, which onReceivedError treats as
     * having no template.
     */
    private String ERROR_TEMPLATE_FILE = "";
    
    //WebViewズームmeta-data
    private final String META_DATA_KEY_ENABLE_WEBVIEW_ZOOM = 
    		"jp.co.zenledex.bisque.enable.webview.zoom";
    
    /**
     * When false, touches are still tracked for move/touchStartedInView but never reach the WebView.
     */
    private boolean interaction = true;

	/**
	 * Layout-inflation constructor: it applies only the initDispatcher settings, so storage, zoom,
	 * over-scroll mode and the error template keep their defaults, and the static context is not
	 * assigned.
	 */
	public BQWebView(Context context, AttributeSet attributeSet, 
			BQWebViewDispatcher dispatcher) {
		super(context, attributeSet);
		
		initDispatcher(dispatcher);
	}
	
	//Constractor
	public BQWebView(Context context, BQWebViewDispatcher dispatcher, String ErrorTemplateFile)
	{
		super(context);
		
		// The field is static, so all instances share it and it holds the context of the most
		// recently constructed view.
		wcontext = context;
		
		//dispatcher 
		initDispatcher(dispatcher);
        
        //iniialize
        old_scrollY = 0;
		count = 0;
		bounces = false; //default:false
		
        // Over-scroll is allowed whether or not the content is taller than the view, so the bounce
        // margin from overScrollBy can apply.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        // No page has been loaded at this point, so this is only a starting bound; overScrollBy
        // overwrites it with the real range on the first scroll.
        scrollHeightMax = this.getContentHeight();
        
        //set error template file
        ERROR_TEMPLATE_FILE = ErrorTemplateFile;
        
        //local storage database path
        String dir_name = "localstorage";
		// getDir returns a private per-app directory named localstorage, creating it if needed;
		// its path becomes the WebView database path for DOM storage.
		String dir = context.getApplicationContext().getDir(dir_name, Context.MODE_PRIVATE).getPath();
		
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setDatabasePath(dir);
		
		// meta-dataからwebViewズーム設定を取得(デフォルトfalse)
		boolean zoom_flag = false;
		try {
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Zoom controls are enabled only when the app is debuggable and its application
			// meta-data holds the key set to true; non-debuggable builds always get false.
			if(appi != null && 
					(appi.flags & ApplicationInfo.FLAG_DEBUGGABLE)==ApplicationInfo.FLAG_DEBUGGABLE &&
					appi.metaData != null && 
					appi.metaData.containsKey(META_DATA_KEY_ENABLE_WEBVIEW_ZOOM)) {
				zoom_flag = appi.metaData.getBoolean(META_DATA_KEY_ENABLE_WEBVIEW_ZOOM);
			}
		} catch (PackageManager.NameNotFoundException e) {
			zoom_flag = false;
		}
		
		this.getSettings().setBuiltInZoomControls(zoom_flag) ;
	}
	
	//webview関連の初期化を実施
	public void initDispatcher(BQWebViewDispatcher d)
	{
		// Both constructors call this first. The client below reads this field each time a
		// callback fires, so a later call redirects callbacks, and it also installs a new
		// WebViewClient in place of the old one.
		this.dispatcher = d;
		
		//javascriptを有効化
        this.getSettings().setJavaScriptEnabled(true);
        
        //scrollbar設定
        setVerticalScrollbarOverlay(true);
        
        //ディスクキャッシュは使わない
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        //背景色設定
        setBackgroundColor(Color.BLACK);
        
        //Webviewにwebviewclientを設定
		this.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			
			@Override
	         public void onPageFinished(WebView view, String url) {
				 // Focus is taken after each finished load, then the dispatcher is told which view
				 // finished through tag.
				 requestFocus(View.FOCUS_DOWN);
	             dispatcher.callbackForWebViewDidFinishLoad(tag);
			}
		
			// Uses the four-argument signature, without @Override. If a template name is set, it
			// loads the asset when that asset opens and the inline HTML otherwise; it then reports
			// JSON such as {"FailingURL":…,"ErrorDescription":"Host not found(errorCode -2)"}.
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
				if (!"".equals(ERROR_TEMPLATE_FILE)) {
					if(assetExists(ERROR_TEMPLATE_FILE)) {
						view.loadUrl(ERROR_TEMPLATE_PATH + ERROR_TEMPLATE_FILE);
					}else {
						view.loadData(ERROR_TEMPLATE_CODE, "text/html", null);
					}
				}
				
				// If a put fails, the partly filled object is still sent.
				JSONObject json = new JSONObject();
				try {
					json.put("FailingURL", failingUrl);
					json.put("ErrorDescription", description + "(errorCode " + errorCode + ")");
				} catch (JSONException e) {
					//NOP
				}
 				view.goForward();
				dispatcher.callbackForWebViewDidFailLoadWithError(json.toString());
			}
			
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				// With auth off the request is cancelled.
				if (auth) {
					// The same stored credentials answer every host and realm.
					handler.proceed(authusername, authpassword);
				} else {
					handler.cancel();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The dispatcher's answer is returned as is: true means the WebView does not load
				// the URL itself, and false lets it load.
				return dispatcher.callbackForWebViewShouldStartLoadWithRequest(url, tag);
			}
			
		});
	}
	
	public void backKeyEnable() {
		enableBackKey = true;
	}
	
	public void backKeyDisable() {
		enableBackKey = false;
	}
	
	/**
	 * Turning the flag on also raises the view within its parent; turning it off changes only the
	 * coordinate mode of onTouchEvent.
	 */
	public void enableBringToFront(boolean bq_enableBringToFront) {
		enableBringToFront = bq_enableBringToFront;
		
		if (enableBringToFront) {
			this.bringToFront();
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu keys are never handled here; returning false lets them go on to the parent
        // and the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)){ 
        	return false;
        }
        return super.onKeyDown(keyCode, event); 
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)){ 
        	return false;
        }
        return super.onKeyUp(keyCode, event); 
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int rect_l = this.getLeft();
        int rect_t = this.getTop();
        int rect_r = this.getRight();
        int rect_b = this.getBottom();
        // Outside test: with bringToFront off, raw x and y are compared with the view's edges in
        // the parent; with it on, with 0 to width and 0 to height. For example, with left=100 and
        // right=400, x=50 is outside in the first mode and inside in the second, since the width
        // is 300.
        if ( ( ( !enableBringToFront && ( x < rect_l || x > rect_r || y < rect_t || y > rect_b ) )
        		|| ( enableBringToFront && ( x < 0.0f || x > rect_r -rect_l || y < 0.0f || y > rect_b - rect_t ) ) ) ) 
        {
            // The touch is outside and no drag is in progress, so it is refused and any leftover
            // over-scroll is undone.
            if ( move == false ) 
            {
                touchStartedInView = false;
                resetOverScroll();
                return false;
            }
            else
            {
                // A drag that began inside and strays outside is still forwarded while the action
                // is MOVE; any other action ends it and clears both flags, but that event is still
                // forwarded.
                if ( (event.getAction() & MotionEvent.ACTION_MASK)
                		== MotionEvent.ACTION_MOVE ) 
                {
                    //移動中
                    move = true;
                }
                else
                {
                    move = false;
                    touchStartedInView = false;
                }
            }
        }
        else
        {
            // The touch is inside, but the gesture did not start with an ACTION_DOWN inside the
            // view, so it is refused.
            if ( touchStartedInView == false &&
            		( event.getAction() & MotionEvent.ACTION_MASK )
            			!= MotionEvent.ACTION_DOWN )
            {
                //タッチ開始以外は受け取らない
            	resetOverScroll();
                return false;
            }
            
            touchStartedInView = true;
            
            if ( (event.getAction() & MotionEvent.ACTION_MASK) 
                    	== MotionEvent.ACTION_MOVE )
            {
                //移動中
                move = true;
            }
            else
            {
                move = false;
            }
        }
        
        //座標軸修正
        if (!enableBringToFront) {
        	// Converts to view-local coordinates: raw (150,220) with left=100 and top=200 becomes
        	// (50,20).
        	x -= rect_l;
        	y -= rect_t;
        }
        // setLocation changes the caller's MotionEvent in place.
        event.setLocation(x, y);
        
        // pass the event on only while interaction is enabled
        if (interaction) {
        	// Events are refused here while interaction is off, but the flags above have already
        	// been updated.
        	return super.onTouchEvent(event);
        } else {
        	return false;
        }
    }

    //スクロール位置を把握する
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The margin is 15% of the height when bounces is on: a 1000 px view gives 150, so
        // scrollY=-160 increases count and -100 resets it.
        int	bounceMargin = 0;
        if ( bounces ) {
            bounceMargin = (int)(getHeight() * 0.15);
        } else {
        	count = 0;
        }
        if ( old_scrollY <= -bounceMargin && scrollY > -bounceMargin && count > 3) {
        }
        
        // This recorded position is what resetOverScroll later clamps.
        old_scrollY = scrollY;
        if(scrollY <= -bounceMargin) {
            count++;
        } else {
            count = 0;
        }
        
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    //スクロール
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Records the vertical range for resetOverScroll, then passes zero for every horizontal
        // argument so the view never scrolls sideways. It allows bounceMargin of over-scroll at
        // both the top and bottom ends.
        scrollHeightMax = scrollRangeY;
        int bounceMargin = 0;
        if ( bounces ) {
            bounceMargin = (int)(getHeight() * 0.15);
        }
        
        return super.overScrollBy(0, deltaY, 0, scrollY, 0, scrollRangeY, 0, bounceMargin, isTouchEvent);
    }

    //スクロール位置を範囲内に戻す
	void resetOverScroll()
	{
        // Clamps the last scrollY into 0..scrollHeightMax through WebView's own onOverScrolled,
        // which bypasses the counting above. For example, -40 becomes 0, and 1300 becomes 1200
        // when the range is 1200; values already in range are left alone.
        int max_scroll = scrollHeightMax;
        int scroll = old_scrollY;
        if ( old_scrollY < 0 ) {
            old_scrollY = 0;
            super.onOverScrolled(0, 0, false, false);
        }	else if ( old_scrollY > max_scroll ) {
            old_scrollY = max_scroll;
            super.onOverScrolled(0, max_scroll, false, false);
        }
	}
	//bouncesをセットする
    public void bouncesOn() {
        bounces = true;
    }
    
    public void bouncesOff() {
        bounces = false;
    }
    
    /**
     * Disabling keeps the stored credentials, but they are unused while auth is false.
     */
    public void setAuthInfo(boolean enable, String username, String password) {
    	auth = enable;
    	if (auth) {
    		authusername = username;
    		authpassword = password;
    	}
    }
    
    public void setInteraction(boolean isInteract) {
    	interaction = isInteract;
    }
    
    /**
     * Opens the asset and closes it at once; any IOException, including a missing file, gives
     * false.
     */
    private boolean assetExists(String name) {
    	try {
    		getContext().getAssets().open(name).close();
    		return true;
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    // WebView系callback関数
    public static native boolean nativeCallbackFuncForWebViewShouldStartLoadWithRequest(String url, int tag);
    /**
     * JNI entry points implemented in native code; nothing in this class calls them.
     */
    public static native void nativeCallbackFuncForWebViewDidFinishLoad(int tag);
    public static native void nativeCallbackFuncForWebViewDidFailLoadWithError(String json);
	
}
