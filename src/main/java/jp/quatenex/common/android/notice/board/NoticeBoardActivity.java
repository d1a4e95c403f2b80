/*
 * Forwards each lifecycle call and WebView event of the board screen to a NoticeBoardActivityImpl
 * created in onCreate. The WebView client is given to the impl before impl.onCreate runs, so it is
 * in place for anything loaded there. On resume the platform runs first; on pause, stop and
 * destroy the impl runs first, while the Activity is still fully active.
 */
package jp.quatenex.common.android.notice.board;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The board screen (declared in the manifest): hands its lifecycle and its WebView's events to
 * NoticeBoardActivityImpl.
 */
public class NoticeBoardActivity extends Activity {

    private NoticeBoardActivityImpl impl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        impl = new NoticeBoardActivityImpl(this);
        impl.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                impl.webViewOnPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                impl.webViewOnPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                impl.webViewOnReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return impl.webViewShouldOverrideUrlLoading(view, url);
            }
        });
        impl.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        impl.onResume();
    }

    @Override
    protected void onPause() {
        impl.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        impl.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        impl.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The Activity closes only when the impl reports that it did not handle back itself.
        if (!impl.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
