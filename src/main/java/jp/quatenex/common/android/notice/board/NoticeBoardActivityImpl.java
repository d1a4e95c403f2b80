/*
 * Runs a board screen inside a host Activity. The static starters send an intent to the configured
 * board activity, carrying the open type, the category and either a timestamp or a document id.
 * onCreate reads those extras, resolves the BoardInfo for the category and builds a vertical
 * layout: a header above a frame that stacks a WebView under a hidden error view. It then loads a
 * URL made of a category-specific base plus query parameters. The host must call setWebViewClient
 * before onCreate and must forward WebView callbacks and lifecycle events to the matching methods
 * here.
 */
package jp.quatenex.common.android.notice.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.model.LanSchmePair;
import jp.quatenex.common.android.notice.notification.view.WebViewErrorView;
import jp.quatenex.common.android.notice.res.NoticeImages;
import jp.quatenex.common.android.notice.util.DeviceUtil;
import jp.quatenex.common.android.notice.util.LanLinkUtil;
import jp.quatenex.common.android.notice.util.NoticeCookieManager;
import jp.quatenex.common.android.notice.util.UiUtils;
import jp.quatenex.common.android.notice.util.VersionUtil;

public class NoticeBoardActivityImpl {

    /**
     * Extra keys written by the static starters and read back in onCreate and initBoardInfo.
     */
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_DOCUMENT_ID = "documentId";
    public static final String EXTRA_TIMESTAMP = "timestamp";

    /**
     * Any open type other than OPEN_TYPE_BOARD takes the content branch in onCreate.
     */
    public static final int OPEN_TYPE_BOARD = 0;
    public static final int OPEN_TYPE_CONTENT = 1;
    
    private LogObject log = new LogObject("LAN-Board");
    
    private Activity activity;
    
    protected LinearLayout rootView;
    protected WebView webView;
    protected WebViewClient webViewClient;
    protected WebViewErrorView errorLayout;
    /**
     * May be filled before onCreate by initBoardInfo; otherwise onCreate looks it up by category.
     */
    protected BoardInfo boardInfo;
    
    public NoticeBoardActivityImpl(Activity activity) {
        this.activity = activity;
    }
    
    public static void startActivityWithBoard(Context context, String category, long timestamp) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
        // start the activity.
        Intent intent = new Intent(LineNoticeConfig.getContext(), BoardConfig.getBoardActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_OPEN_TYPE, OPEN_TYPE_BOARD);
        intent.putExtra(EXTRA_CATEGORY, category);
        // A timestamp of 0 is treated as absent, and no timestamp parameter is sent.
        intent.putExtra(EXTRA_TIMESTAMP, timestamp);
        context.startActivity(intent);
    }

    public static void startActivityWithContent(Context context, String category, String docId) {
        Intent intent = new Intent(LineNoticeConfig.getContext(), BoardConfig.getBoardActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_OPEN_TYPE, OPEN_TYPE_CONTENT);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_DOCUMENT_ID, docId);
        context.startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        setOrientation();

        // The intent must carry extras and a non-null category, because category.equals is called
        // below. A missing documentId stays null and later becomes the text "null" in the query.
        int openType = activity.getIntent().getExtras().getInt(EXTRA_OPEN_TYPE, OPEN_TYPE_BOARD);
        String category = activity.getIntent().getExtras().getString(EXTRA_CATEGORY);
        String documentId = activity.getIntent().getExtras().getString(EXTRA_DOCUMENT_ID);
        long timestamp = activity.getIntent().getExtras().getLong(EXTRA_TIMESTAMP, 0);

        // A BoardInfo already set, for example by initBoardInfo, is kept rather than looked up
        // again.
        if(boardInfo == null) {
            boardInfo = BoardManager.getBoardInfo(category);
        }
        
        // Creates the cookie sync manager that onPause and onResume use later, so onCreate must
        // come first.
        NoticeCookieManager.createCookieSyncManager(activity);

        // Must follow the boardInfo lookup, because addHeader reads headerTitle and headerResId
        // from it.
        initView();
        
        String boardUrl = null;
        // "help" builds the base URL from boardInfo.pcView, "terms" from documentId, and any other
        // category from the category itself.
        if (category.equals("help")) {
            boardUrl = ApiHelper.getBoardWebHelpUrl(boardInfo.pcView);
        } else if (category.equals("terms")) {
            boardUrl = ApiHelper.getBoardWebTermsUrl(documentId);
        } else {
            boardUrl = ApiHelper.getBoardWebUrl(category);
        }

        // Example: a board open with listSize 20, newMarkTerm 7 and timestamp 0 gives
        // "?lang=..&country=..&platformVer=..&appVer=..&device=..&userHash=..&size=20&newTerm=7",
        // followed by any configured extras.
        StringBuilder queryStringBuf = getCommonQueryString();
        if (openType == OPEN_TYPE_BOARD) {
            setBoardQueryString(queryStringBuf, timestamp);
        } else {
            // In content mode "help" sends the id as contentId and every other category, "terms"
            // included, sends it as documentId.
            if (category.equals("help")) {
                setHelpContentQueryString(queryStringBuf, documentId);
            } else {
                setBoardContentQueryString(queryStringBuf, documentId);
            }
        }

        setExtraQueryString(queryStringBuf);
        
        String loadUrl = boardUrl + queryStringBuf.toString();
        webView.loadUrl(loadUrl);
    }

    /**
     * Only landscape and portrait are applied; any other configured value leaves the activity's
     * orientation unchanged.
     */
    private void setOrientation() {
        int orientation = BoardConfig.getOrientation();
        if ((orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                || (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * The view tree is built only once; later calls re-attach the existing rootView. After
     * onDestroy, rootView is null and the tree is built again.
     */
    private void initView() {
        if (rootView == null) {
            makeRootView();
            addHeader(rootView);
            addContentview(rootView);
        }
        activity.setContentView(rootView);
    }

    /**
     * Always replaces boardInfo with the lookup for the intent's category, even when one is
     * already set.
     */
    public BoardInfo initBoardInfo() {
        boardInfo = BoardManager.getBoardInfo(activity.getIntent().getExtras()
                .getString(EXTRA_CATEGORY));
        return boardInfo;
    }

    public LinearLayout makeRootView() {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        return rootView;
    }

    /**
     * Adds another content frame and reassigns webView and errorLayout to the new views.
     */
    public void makeContentView() {
        addContentview(rootView);
    }

    /**
     * The background comes from headerResId when it is non-zero and resolves; otherwise it falls
     * back to the bundled top-bar image. The header is 42.67 dp high, converted to pixels for this
     * device.
     */
    public void addHeader(LinearLayout parentLayout) {
        String title = boardInfo.headerTitle;

        Drawable headerBackgroundDrawable = null;

        int headerResId = boardInfo.headerResId;
        if (headerResId != 0) {
            // A missing resource is ignored on purpose, so the fallback image below is used
            // instead.
            try {
                headerBackgroundDrawable = activity.getResources().getDrawable(
                        headerResId);
            } catch (Resources.NotFoundException e) {
            }
        }

        if (headerBackgroundDrawable == null) {
            headerBackgroundDrawable = NoticeImages.getDrawable(activity,
                    "images/img_topbar_bg.9.png");
        }

        RelativeLayout.LayoutParams headerLP = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT, UiUtils.dp2Px(activity, 42.67));

        RelativeLayout headerLayout = new RelativeLayout(activity);
        headerLayout.setBackgroundDrawable(headerBackgroundDrawable);

        int textViewRI = RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams titleTVRL = new RelativeLayout.LayoutParams(textViewRI, textViewRI);
        titleTVRL.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView titleTV = new TextView(activity);
        titleTV.setText(title);
        titleTV.setTextSize(18.67f);
        titleTV.setTextColor(Color.parseColor("#ffffff"));
        titleTV.setTypeface(null, Typeface.BOLD);
        titleTV.setShadowLayer(1, 0, 1, Color.parseColor("#181E2A"));

        headerLayout.addView(titleTV, titleTVRL);

        parentLayout.addView(headerLayout, headerLP);
    }

    /**
     * The WebView is added before the error view, and FrameLayout draws later children on top, so
     * the error view covers the page when it is visible.
     */
    private void addContentview(LinearLayout parent) {

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT);

        FrameLayout contentLayout = new FrameLayout(activity);
        addWebView(contentLayout);
        addErrorView(contentLayout);

        parent.addView(contentLayout, contentParams);
    }
    
    /**
     * The error view starts hidden; its reload button calls onReload.
     */
    private void addErrorView(FrameLayout parent) {
        int errorRI = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        errorLayout = new WebViewErrorView(activity);
        FrameLayout.LayoutParams errorLP = new FrameLayout.LayoutParams(
                errorRI, errorRI);

        parent.addView(errorLayout, errorLP);
        errorLayout.setReloadOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload();
            }
        });
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Reloads the current page and hides the error view; it shows again only if
     * webViewOnReceivedError fires.
     */
    private void onReload() {
        webView.reload();
        errorLayout.setVisibility(View.GONE);
    }
    
    /**
     * webView is assigned before setWebview, because setWebview configures that field.
     */
    private void addWebView(FrameLayout parent) {
        webView = new WebView(activity);
        setWebview();

        int contentRI = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        LinearLayout.LayoutParams webviewLP = new LinearLayout.LayoutParams(
                contentRI, contentRI);
        parent.addView(webView, webviewLP);
    }

    /**
     * Installs the client stored by setWebViewClient at this moment, which is null if none was set
     * yet. JavaScript alerts go through AlertWebChromeClient.
     */
    private void setWebview() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new AlertWebChromeClient());
        webView.setWebViewClient(webViewClient);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }
    
    /**
     * Joins as "name=value" with the value exactly as given; no encoding is done here.
     */
    private String getParamString(String name, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("=").append(value);
        return sb.toString();
    }

    /**
     * Parameters come in a fixed order: lang, country, platformVer, appVer, device and userHash.
     */
    private StringBuilder getCommonQueryString() {
        StringBuilder queryStringBuf = new StringBuilder();
        queryStringBuf.append("?");
        queryStringBuf.append(getParamString("lang", LineNoticeConfig.getLanguage())).append("&")
                .append(getParamString("country", LineNoticeConfig.getCountry())).append("&")
                .append(getParamString("platformVer", VersionUtil.getNormalizedVersion(DeviceUtil.getPlatformVer(), 2))).append("&")
                .append(getParamString("appVer", VersionUtil.getNormalizedVersion(DeviceUtil.getAppVer(),3))).append("&")
                .append(getParamString("device", DeviceUtil.getDevice())).append("&")
                .append(getParamString("userHash", ApiHelper.makeUserHash()));
        // isNewly is added only when true; it is never sent as false.
        if (LineNoticeConfig.isNewly()) {
            queryStringBuf.append("&").append(
                    getParamString("isNewly", "true"));
        }
        return queryStringBuf;
    }

    private void setBoardQueryString(StringBuilder queryStringBuf, long timeStamp) {
        queryStringBuf.append("&").append(
                getParamString("size", boardInfo.listSize + ""));
        queryStringBuf.append("&").append(
                getParamString("newTerm", boardInfo.newMarkTerm + ""));

        // Example: timestamp 1500 appends "&timestamp=1500", while 0 appends nothing.
        if (timeStamp != 0) {
            queryStringBuf.append("&").append(
                    getParamString("timestamp", timeStamp + ""));
        }
    }

    private void setBoardContentQueryString(StringBuilder queryStringBuf, String documentId) {
        // A null documentId yields "documentId=null" through string concatenation.
        queryStringBuf.append("&").append(getParamString("documentId", documentId + ""));
    }

    private void setHelpContentQueryString(StringBuilder queryStringBuf, String documentId) {
        queryStringBuf.append("&").append(getParamString("contentId", documentId + ""));
    }
    
    /**
     * Extras follow the map's iteration order and are appended after the built-in parameters; a
     * key that repeats a built-in name is added again, not replaced.
     */
    private void setExtraQueryString(StringBuilder queryStringBuf) {
        Map<String, String> extras = LineNoticeConfig.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                queryStringBuf.append("&").append(getParamString(key, extras.get(key)));
            }
        }
    }


    public void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
        log.debug("onPageStarted : " + url);
    }

    public void webViewOnPageFinished(WebView view, String url) {
        log.debug("onPageFinished : " + url);
    }

    /**
     * Shows the error overlay over the WebView; onReload and onBackPressed hide it again.
     */
    public void webViewOnReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        log.debug("onReceivedError : " + errorCode + " " + description
                + " url:" + failingUrl);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false only for https links, which the WebView then loads itself; every other URL is
     * consumed here. http links open in a browser and market links in the current task. Lan links
     * are routed by host: browser opens the query, user info sets a cookie and loads the query,
     * close finishes the activity, and any other host is sent to the app as the full scheme. Any
     * remaining scheme goes to the app unchanged.
     */
    public boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
        log.debug("shouldOverrideUrlLoading : " + url);
        boolean consumed = true;
        if (LanLinkUtil.isHttpsWebLink(Uri.parse(url))) {
            consumed = false;
        } else if (LanLinkUtil.isHttpWebLink(Uri.parse(url))) {
            LanLinkUtil.sendToBrowser(view.getContext(), url);
        } else if (LanLinkUtil.isMarketLink(Uri.parse(url))) {
            LanLinkUtil.sendToBrowserInCurrentTask(view.getContext(), url);
        } else if (LanLinkUtil.isLanLink(Uri.parse(url))) {
            LanSchmePair lanSchemePair = LanLinkUtil.getLanSchemePair(url);
            // A lan link that cannot be parsed is only logged and is still consumed, so nothing
            // loads.
            if (lanSchemePair == null) {
                log.debug("LanSchmePair null url:" + url);
            } else if (LanLinkUtil.isLanHostBrowser(lanSchemePair.host)) {
                LanLinkUtil.sendToBrowser(view.getContext(), lanSchemePair.query);
            } else if (LanLinkUtil.isLanHostLanUserInfo(lanSchemePair.host)) {
                LanLinkUtil.setCookieNLoadUrl(view, lanSchemePair.query);
            } else if (LanLinkUtil.isLanHostClose(lanSchemePair.host)) {
                activity.finish();
            } else {
                LanLinkUtil.sendLinkToApp(lanSchemePair.getFullScheme());
            }
        } else {
            LanLinkUtil.sendLinkToApp(url);
        }
        return consumed;
    }

    /**
     * Shows JavaScript alerts as a native dialog with an OK button.
     */
    public class AlertWebChromeClient extends WebChromeClient {
        public AlertWebChromeClient() {
            super();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message,
                final JsResult result) {
            
            boolean res = true;
            
            // getParent returns the parent activity only for an embedded activity. When it is
            // null, finishing or restricted, false is returned and the WebView handles the alert
            // itself.
            Activity activity = NoticeBoardActivityImpl.this.activity.getParent();
            if(activity == null || activity.isFinishing() || activity.isRestricted()) {
                res = false;
            } else {
            
	            try {
	                // OK confirms and cancelling cancels, so the JsResult is always resolved. If
	                // building or showing the dialog throws, the result is cancelled but true is
	                // still returned.
	                new AlertDialog.Builder(activity)
	                    .setMessage(message)
	                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog,
	                                int whichButton) {
	                            result.confirm();
	                        }
	                    }).setCancelable(true)
	                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
	                        public void onCancel(DialogInterface dialog) {
	                            result.cancel();
	                        }
	                    }).create().show();
	            } catch(Exception e) {
	                result.cancel();
	            }
	        }
            return res;
        }
    }
    
    /**
     * Needs the sync manager created in onCreate; onResume restarts syncing.
     */
    public void onPause() {
        NoticeCookieManager.getCookieSyncManager().stopSync();
    }

    public void onResume() {
        NoticeCookieManager.getCookieSyncManager().startSync();
        // WebView timers are shared by all WebViews in the process, so this resumes them
        // everywhere.
        webView.resumeTimers();
    }

    /**
     * The WebView is removed from its parent before destroy. The references are then cleared, so
     * onResume and onBackPressed must not be called after this.
     */
    public void onDestroy() {
        if (webView != null) {
            if (webView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
        webView = null;
        rootView = null;
        log.debug("onDestroy");
    }
    
    public void onStop() {
        // Runs on every stop, so notice cookies do not outlast the visible screen.
        NoticeCookieManager.clearNoticeCookie();
    }
    
    /**
     * true means the WebView went back one page and hid the error overlay; false leaves the back
     * press to the host.
     */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            errorLayout.setVisibility(View.GONE);
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes effect only when called before onCreate; a later call updates this field but not the
     * client already installed on the WebView.
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }
}
