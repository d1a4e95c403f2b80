/*
 * Shows a screen that invites the user to log in with LINE and reports how the screen was left.
 * onCreate inflates a layout chosen by the screen orientation and wires its connect button to
 * start LGCore login. The back key sets a cancel flag and an isBackKeyPressed result. onDestroy
 * reads that flag and tells LGCore the login was cancelled.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.util.LGResourceUtil;

/**
 * It shows view which leads to login using LINE.
 */
public class LeadLineLoginViewActivity extends Activity {

    public static final String TAG = "LeadLineLoginViewActivity";

    private String phase = "";
    /**
     * Set only by the back key and read in onDestroy, so leaving through the connect button is not
     * reported as a cancel; onCreate resets it for each new instance.
     */
    private boolean isCanceledFromLeadLineLoginView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "[onCreate] start");
        super.onCreate(savedInstanceState);

        Log.i(TAG, "this:" + this + ", checkContext:" + LGResourceUtil.getContext());
        Log.i(TAG, "LeadLineLoginViewActivity.this:" + this + ", checkContext:" + LGResourceUtil.getContext());
        // The inflater and the layout lookups below use the LGResourceUtil context, not this
        // activity, so layouts are resolved by name in that context's package.
        LayoutInflater inflater = LayoutInflater.from(LGResourceUtil.getContext());
        View leadLineLoginView = null;

        isCanceledFromLeadLineLoginView = false;

        // get parameters
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Phase is only logged here and in no other place in this class.
        phase = extras.getString("phase");
        Log.d(TAG, "Check phase:" + phase);

        Configuration config = getResources().getConfiguration();

        // set layout
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leadLineLoginView = inflater.inflate(LGResourceUtil.getContext().getResources()
                    .getIdentifier("line_game_leadlinelogin_view_land", "layout", LGResourceUtil.getContext().getPackageName()), null);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            leadLineLoginView = inflater.inflate(LGResourceUtil.getContext().getResources()
                    .getIdentifier("line_game_leadlinelogin_view_port", "layout", LGResourceUtil.getContext().getPackageName()), null);
        }

        setContentView(leadLineLoginView);

        // The button is found by its view tag, so both layouts must carry this tag on the connect
        // button.
        View lineConnectButtonView = LGEnsure.assertNotNull(leadLineLoginView).findViewWithTag("line.game.lead.line.connect.button");
        lineConnectButtonView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d(TAG, "[lineConnectButtonView.setOnClickListener] onClick");
                // Starts login and closes this screen without setting the cancel flag, so
                // onDestroy does not report a cancel.
                LGCore.getInstance().login(true, true);
                finish();
            }

        });

        Log.d(TAG, "[onCreate] end");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Log.d(TAG, "start. isCanceledFromLeadLineLoginView:"
                        + isCanceledFromLeadLineLoginView);
        // True only when the back key was pressed during this instance's life.
        if (isCanceledFromLeadLineLoginView == true) {
            Log.i(TAG, "User push back key. login is canceled.");
            if (LGCore.getInstance() != null) {
                LGCore.getInstance().canceledFromLeadLineLoginView();
            }
        }
        Log.d(TAG, "end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isCanceledFromLeadLineLoginView = true;
                Log.d(TAG, "pressed(keyDown) back key. isCanceledFromLeadLineLoginView:" + isCanceledFromLeadLineLoginView);
                Bundle result = new Bundle();
                result.putBoolean("isBackKeyPressed", true);
                Intent intent = new Intent();
                intent.putExtras(result);
                // The result is set before the superclass handles the key, so the caller can see
                // isBackKeyPressed once the activity closes.
                setResult(Activity.RESULT_OK, intent);
                break;
        }

        // Back-key handling and all other keys go to the default Activity behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
