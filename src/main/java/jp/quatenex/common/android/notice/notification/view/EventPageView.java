/*
 * Stacks three children in a RelativeLayout: a JavaScript-enabled WebView filling the view, an
 * error overlay above it that stays hidden until a load fails, and a close button on top. showView
 * loads a URL. A WebView load error reveals the overlay, and its reload button hides the overlay
 * again and reloads. The close button reports to whatever listener setEventListener gave.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import jp.quatenex.common.android.notice.res.NoticeLanguage;

/** A page notice: its page in a WebView, a close button at the top right, an error view. */
public class EventPageView extends EventPageBaseView {

    private final WebView webView;
    private final WebViewErrorView errorView;

    public EventPageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client's error callback reads errorView only when an error arrives, after the
        // constructor has assigned the field.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errorView.setVisibility(View.VISIBLE);
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the WebView, so it draws above it; being clickable, it keeps taps from
        // reaching the page underneath.
        errorView = new WebViewErrorView(context);
        errorView.setVisibility(View.GONE);
        errorView.setReloadOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.reload();
            }
        });
        addView(errorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button close = new Button(context);
        close.setText(NoticeLanguage.getString("close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set yet, a tap does nothing.
                if (eventListener != null) {
                    eventListener.onClickClose();
                }
            }
        });
        // Added last, so the button stays above both the page and the error overlay.
        LayoutParams closeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(close, closeParams);
    }

    @Override
    public void showView(String url) {
        webView.loadUrl(url);
    }
}
