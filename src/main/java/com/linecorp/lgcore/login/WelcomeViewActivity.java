/*
 * Shows the pre-login welcome screen with a Line button and a guest button. The Line button opens
 * the terms screen at once. The guest button first shows two confirmation dialogs, which can
 * switch to Line or go ahead as guest. When the terms screen returns an agreement, login goes
 * through LGCore and this activity finishes. Pressing back marks the login as canceled, and LGCore
 * is told when the activity is destroyed.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreActivityResult;
import com.linecorp.lgcore.util.LGResourceUtil;

public class WelcomeViewActivity extends Activity {
    public static final String TAG = "WelcomeViewActivity";

    /**
     * Read from the starting intent and passed on unchanged to the terms activity.
     */
    private String phase = "";
    /**
     * Set only by the back key; onDestroy reports a cancel only when it is true.
     */
    private boolean isCanceledFromWelcomeView = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate] start");
        super.onCreate(savedInstanceState);
        Log.i(TAG, "this:" + this + ", checkContext:" + LGResourceUtil.getContext());
        Log.i(TAG, "WelcomeViewActivity.this:" + this + ", checkContext:" + LGResourceUtil.getContext());

        // Layouts and strings are looked up through LGResourceUtil's context and its package name,
        // not through this activity's own resources.
        LayoutInflater inflater = LayoutInflater.from(LGResourceUtil.getContext());
        View rootView = null;

        isCanceledFromWelcomeView = false;

        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the starting intent has no extras, so callers must always
        // supply a bundle.
        this.phase = extras.getString("phase");
        Log.d(TAG, "Check phase:" + this.phase);

        int id = 0;
        Configuration config = getResources().getConfiguration();
        // Picks the layout by name for each orientation; if the orientation is neither landscape
        // nor portrait, rootView stays null and goes to the assertion below.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            id = LGResourceUtil.getContext().getResources().getIdentifier("line_game_welcome_view_land", "layout", LGResourceUtil.getContext().getPackageName());
            rootView = inflater.inflate(id, null);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            id = LGResourceUtil.getContext().getResources().getIdentifier("line_game_welcome_view_port", "layout", LGResourceUtil.getContext().getPackageName());
            rootView = inflater.inflate(id, null);
        }
        LGEnsure.assertNotNull(rootView);
        {
            // LINE CONNECT BUTTON onClick
            View lineConnectButtonView = rootView.findViewWithTag("line.game.welcome.line.connect.button");
            // Buttons are found by view tag rather than id, so each layout variant must set these
            // exact tag strings.
            lineConnectButtonView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "[lineConnectButtonView.setOnClickListener] onClick");
                    showTerms(true);
                }
            });

            View guestPlayButtonView = rootView.findViewWithTag("line.game.welcome.guest.connect.button");
            guestPlayButtonView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "[guestPlayButtonView.setOnClickListener] onClick");
                    // The guest path does not go straight to terms; it starts the two-step dialog
                    // chain.
                    showCheckingGuestLogin();
                }
            });
            Log.i(TAG, "check SIM country code:" + LGCoreConstants.countryCode);
            // countryCode must be non-null here, since equals is called on it.
            if (LGCoreConstants.countryCode.equals("JP") || LGCoreConstants.countryCode.equals("TH") ||
                    LGCoreConstants.countryCode.equals("TW") || LGCoreConstants.countryCode.equals("ID") ) {
                Log.i(TAG, "guest login button property will be changed to invisible.");
                // INVISIBLE hides the guest button but keeps its space in the layout, unlike GONE.
                guestPlayButtonView.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * set contentView
         */
        setContentView(rootView);
        Log.d(TAG, "[onCreate] end");
    }

    /**
     * Handles only the terms request code. A RESULT_OK result with agreement sets this activity's
     * own result, calls LGCore login with the agreement and Line flags, and finishes. Any other
     * outcome leaves the welcome screen open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intentLocationData) {
        super.onActivityResult(requestCode, resultCode, intentLocationData);
        Log.d(TAG, "[Term] start!");
        Log.d(TAG, "[Term] requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:" + intentLocationData);

        Bundle bundle = null;
        if (requestCode == LGCoreActivityResult.TERMS_RETURN_RET.getCode().intValue()) {
            if (resultCode == RESULT_OK) {
                if (intentLocationData != null) {
                    bundle = intentLocationData.getExtras();
                    // getBoolean returns false when a key is absent, so missing extras count as no
                    // agreement and the guest path.
                    boolean isAgreement = bundle.getBoolean("termAgreement");
                    boolean isLine = bundle.getBoolean("isline");
                    if (isAgreement) {
                        bundle = new Bundle();
                        bundle.putBoolean("isTermAgreement", true);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        // The result is set before finish() so the caller receives
                        // isTermAgreement.
                        setResult(RESULT_OK, intent);
                        Log.i(TAG, "Do LOGIN!!! isAgreement:" + isAgreement + ", isLine:" + isLine);
                        LGCore.getInstance().login(isAgreement, isLine);
                        finish();
                    } else {
                        Log.d(TAG, "CANCEL GAME TERMS!!!! : isLine? " + isLine);
                    }
                } else {
                    Log.d(TAG, "end without any information");
                }
            } else {
                Log.d(TAG, "the user pushed back key on termview activity.");
            }
        }
        Log.d(TAG, "[Term] end!");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "start. isCanceledFromWelcomeView:" + isCanceledFromWelcomeView);
        // A finish caused by agreement leaves the flag false, so only a back-key exit reports a
        // cancel.
        if (isCanceledFromWelcomeView) {
            Log.i(TAG, "User push back key. login is canceled.");
            if (LGCore.getInstance() != null) {
                LGCore.getInstance().canceledFromWelcomeView();
            }
        }
        Log.d(TAG, "end");
    }

    /**
     * Resolves a string resource id by name in the context's package and returns the id, which the
     * dialog builders accept. The string itself is loaded only for logging, and getString throws
     * Resources.NotFoundException if the name does not resolve.
     */
    public int get(String keyword) {
        Log.i(TAG, "=====================[" + LGResourceUtil.getContext().getPackageName() + "]=====================");
        int id = LGResourceUtil.getContext().getResources().getIdentifier(keyword, "string", LGResourceUtil.getContext().getPackageName());
        String resourceString = LGResourceUtil.getContext().getString(id);
        Log.i(TAG, "=====================[" + id + "]=====================");
        Log.i(TAG, "=====================[" + resourceString + "]=====================");
        return id;
    }

    /**
     * First guest dialog: the positive button moves to the Line terms, and the negative button
     * goes on to the second confirmation.
     */
    public void showCheckingGuestLogin() {
        Log.d(TAG, "showCheckingGuestLogin start");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.get("auth.line.guest.message.1"))
                .setCancelable(true)
                .setPositiveButton(this.get("auth.line.line.connect"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "Accepts line login!");
                                showTerms(true);
                            }
                        })
                .setNegativeButton(this.get("auth.line.guest.connect"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "Could not accept line login! rechecking guest login!");
                                showRecheckingGuestLogin();
                            }
                        });
        final AlertDialog alert = builder.create();

        alert.show();
        Log.d(TAG, "showCheckingGuestLogin end");
    }

    /**
     * Second guest dialog: OK opens the terms for guest login with isline false, and cancel closes
     * the dialog and leaves the welcome screen open.
     */
    public void showRecheckingGuestLogin() {
        Log.d(TAG, "showRecheckingGuestLogin start");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.get("auth.line.guest.message.2"))
                .setCancelable(true)
                .setPositiveButton(this.get("auth.line.button.ok"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "Accepts guest login!");
                                showTerms(false);
                            }
                        })
                .setNegativeButton(this.get("auth.line.button.cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "return back to welcomeview activity!");
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
        Log.d(TAG, "showRecheckingGuestLogin end");
    }

    /**
     * Opens the terms activity with the chosen login type and the phase. The request code it uses
     * is the one onActivityResult checks, so the result comes back there.
     */
    public void showTerms(boolean flag) {
        Log.d(TAG, "start! isLine : " + flag);

        Intent intent = new Intent(this, LineGameTermsActivity.class);
        intent.putExtra("isline", flag);
        intent.putExtra("phase", this.phase);
        startActivityForResult(intent, LGCoreActivityResult.TERMS_RETURN_RET.getCode().intValue());

        Log.d(TAG, "end!");
    }

    /**
     * For the back key, marks the cancel and sets a RESULT_OK result carrying isBackKeyPressed.
     * super is still called, so normal back handling goes on and other keys pass through
     * unchanged.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                isCanceledFromWelcomeView = true;
                Log.d(TAG, "pressed(keyDown) back key. isCanceledFromWelcomeView:" + isCanceledFromWelcomeView);
                Bundle bundle = null;
                bundle = new Bundle();
                bundle.putBoolean("isBackKeyPressed", true);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
