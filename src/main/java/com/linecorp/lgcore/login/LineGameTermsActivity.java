/*
 * Shows the LINE GAME terms page in a WebView and returns the user's choice to the calling
 * activity. onCreate reads the isline and phase extras, attaches two clients that drive a progress
 * bar and a title bar, and loads the terms URL with the language code appended. The agree and
 * cancel buttons share one clickButtonDone flag, so only the first tap sets a result and finishes.
 * Both outcomes return RESULT_OK; the choice is carried in the termAgreement extra, and isline is
 * sent back unchanged.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.util.LGResourceUtil;

/**
 * It shows LINE GAME TERMS OF SERVICE WebView to user. And it shows progress of finishing load pages.
 */
public class LineGameTermsActivity extends Activity {

    private static final String TAG = "LineGameTermsActivity";

    /**
     * Read from the isline extra and copied into the result, so the caller gets back the same
     * value it passed in.
     */
    private boolean isLineClick = false;
    /**
     * Only logged; no other code in this class reads it.
     */
    private String phase = "";
    /**
     * Shared by both buttons, so after the first tap any later tap on either button only logs
     * until the activity closes.
     */
    private boolean clickButtonDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "[onCreate] start");

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(LGResourceUtil.getContext());

        // The layout is resolved by name in the LGResourceUtil context's package, not in this
        // activity's resources.
        int layoutId = LGResourceUtil.getContext().getResources().getIdentifier("line_game_terms", "layout", LGResourceUtil.getContext()
                .getPackageName());
        View lineGameTermView = inflater.inflate(layoutId, null);

        setContentView(lineGameTermView);

        // get parameters
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        isLineClick = extras.getBoolean("isline");
        phase = extras.getString("phase");
        Log.d(TAG, "Check isLineClick:" + isLineClick + ", phase:" + phase);

        // get views
        WebView mWebView = (WebView) lineGameTermView.findViewWithTag("auth.line.game.terms.webview");
        // Views are found by tag; the two clients check the progress bar and title view for null,
        // so a layout without them still loads the page.
        ProgressBar progressHorizontal = (ProgressBar) lineGameTermView.findViewWithTag("auth.line.game.terms.progressbar");
        TextView topbarTextView = (TextView) lineGameTermView.findViewWithTag("auth.line.game.terms.topbar");

        // WebView
        mWebView.setWebViewClient(new CustomWebClient(progressHorizontal));
        mWebView.setWebChromeClient(new CustomWebChromeClient(topbarTextView, progressHorizontal));

        // The URL is the terms address from the login data with "?lang=" and the current language
        // code added; for example, a code of ja gives the terms address followed by ?lang=ja.
        String term_addr = LGCore.loadLoginData().serverAddress().LGTermsUrl;
        Log.d(TAG, "term_addr:" + term_addr + "?lang=" + LGCoreConstants.languageCode);
        if (mWebView != null) {
            Log.d(TAG, "set url to mWebView:" + mWebView);
            mWebView.loadUrl(term_addr + "?lang=" + LGCoreConstants.languageCode);
        }

        // Agree Button
        clickButtonDone = false;
        Button btnAllow = (Button) lineGameTermView.findViewWithTag("auth.line.game.terms.button.allow");
        btnAllow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d(TAG, "Term Agree");
                if (clickButtonDone == false) {
                    clickButtonDone = true;
                    Bundle resultData = new Bundle();
                    resultData.putBoolean("termAgreement", true);
                    resultData.putBoolean("isline", isLineClick);
                    Intent intent = new Intent();
                    intent.putExtras(resultData);
                    // Disagree also returns RESULT_OK, so the caller must read termAgreement
                    // rather than the result code to tell the two choices apart.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Log.d(TAG, "already clicked.");
                }
            }
        });

        // NotAgree(Cancel) Button
        Button btnNotAllow = (Button) lineGameTermView.findViewWithTag("auth.line.game.terms.button.cancel");
        btnNotAllow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d(TAG, "Term Disagree");
                if (clickButtonDone == false) {
                    clickButtonDone = true;
                    Bundle resultData = new Bundle();
                    resultData.putBoolean("termAgreement", false);
                    resultData.putBoolean("isline", isLineClick);
                    Intent intent = new Intent();
                    intent.putExtras(resultData);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Log.d(TAG, "already clicked.");
                }
            }
        });

        Log.d(TAG, "[onCreate] end");
    }

    /**
     * Shows the progress bar when a page starts loading and hides it when loading ends.
     */
    private class CustomWebClient extends WebViewClient {

        private ProgressBar progressHorizontal = null;

        public CustomWebClient(ProgressBar progressHorizontal) {
            this.progressHorizontal = progressHorizontal;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading. url:" + url);
            // Defers to the default handling, which lets this WebView load the link itself instead
            // of passing it to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Load errors are only logged; nothing in this class shows a message or closes the
            // screen.
            Log.d(TAG, "onReceivedError. errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.d(TAG, "onPageStarted. url:" + url);
            if (progressHorizontal != null) {
                progressHorizontal.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "onPageStarted is skipped. progressHorizontal:" + progressHorizontal + ".");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d(TAG, "onPageFinished. url:" + url);
            if (progressHorizontal != null) {
                // INVISIBLE keeps the bar's space in the layout, so the page below does not shift
                // when loading ends.
                progressHorizontal.setVisibility(View.INVISIBLE);
            } else {
                Log.d(TAG, "onPageFinished is skipped. progressHorizontal:" + progressHorizontal + ".");
            }
        }
    }

    /**
     * Passes page load progress to the progress bar and the page title to the top bar.
     */
    private class CustomWebChromeClient extends WebChromeClient {

        private TextView topbarTextView = null;
        private ProgressBar progressHorizontal = null;

        public CustomWebChromeClient(TextView topbarTextView, ProgressBar progressHorizontal) {
            this.topbarTextView = topbarTextView;
            this.progressHorizontal = progressHorizontal;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.i(TAG, "[onProgressChanged] newProgress:" + newProgress);
            if (progressHorizontal != null) {
                // newProgress runs from 0 to 100, so the bar fills completely only if its maximum
                // is 100.
                progressHorizontal.setProgress(newProgress);
            } else {
                Log.d(TAG, "onProgressChanged is skipped. progressHorizontal:" + progressHorizontal + ".");
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i(TAG, "[onReceivedTitle] title:" + title);
            if (topbarTextView != null) {
                // The top bar shows whatever title the loaded page declares, replacing any text
                // set by the layout.
                topbarTextView.setText(title);
            } else {
                Log.d(TAG, "onReceivedTitle is skipped. topBarView:" + topbarTextView + ".");
            }
        }
    }
}
