/*
 * Exercises the third-party bridges that mana starts, and the ads bridge, each called the way the
 * engine calls it. startMana drains earlier calls, builds mana and idles once, keeping in started
 * the engine calls made during start-up. Tests can then check those start-up calls alongside the
 * calls their own steps trigger. Later calls are read from Engine in order, so each test asserts
 * the exact sequence its steps produce.
 */
package com.linecorp.LGOPSEA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.linecorp.ads.sdk.Cocos2dxBridge;
import com.linecorp.ads.sdk.android.Offerwall;
import com.linecorp.ads.sdk.android.WebViewCommonEventHandler;
import com.linecorp.air.sdk.Api;
import com.tune.Tune;

import java.util.Arrays;
import java.util.List;

import jp.co.zenledex.bisque.lib.BQPlayGameService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.engine.Engine;

/**
 * The third-party bridges that mana starts (AIR, Tune tracking, Play Games) and the ads bridge, as
 * the engine calls them; what the engine gets back is read from the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBridgesTest {

    /**
     * The running mana, whose started activities show what the bridges open.
     */
    private mana activity;
    /**
     * Engine calls recorded while mana started, drained so that Engine holds only each test's own
     * calls.
     */
    private List<String> started;

    @Before
    public void startMana() {
        Engine.take();
        activity = Robolectric.buildActivity(mana.class).setup().get();
        idle();
        started = Engine.take();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void airReportsMappedCodesToTheEngine() {
        // The stand-in library's init value isn't the Java side's: the mismatch is a failed call.
        assertTrue(started.contains("AirArmor.nativeonAirCallback(0, 0, \"\")"));
        // The repackaged-app code, 6, reaches AirCallbackJni unchanged and reaches the engine's
        // callback as 3; an unknown code such as 99 is passed through and reported as 4.
        Api.AirCallback(Api.AirCallbackType.AIR_CALLBACK_REPACKAGED_SUSPICIOUS_APP.code, 7, "repackaged");
        Api.AirCallback(99, 1, "unknown");
        // Setting the user id only forwards it to AirSetUserIdJni, with no engine callback.
        AirArmor.airSetUserId("u42");
        assertEquals(Arrays.asList("Api.AirCallbackJni(6, 7, \"repackaged\")",
                "AirArmor.nativeonAirCallback(3, 7, \"repackaged\")",
                "Api.AirCallbackJni(99, 1, \"unknown\")",
                "AirArmor.nativeonAirCallback(4, 1, \"unknown\")",
                "Api.AirSetUserIdJni(\"u42\")"), Engine.take());
    }

    @Test
    public void crossPromotionLoadsPresentsAnswersItsPageAndDismisses() {
        // An empty app id fails at once with a load failure for request 1; the second request
        // loads and becomes ready under id 2.
        Cocos2dxBridge.loadCrossPromotion("", "zone", 1, 1);
        Cocos2dxBridge.loadCrossPromotion("app", "zone", 1, 2);
        idle();
        assertTrue(Cocos2dxBridge.getCrossPromotionIsReady(2));
        // Presenting consumes the ready state and starts the Offerwall screen, which is then built
        // from that intent.
        Cocos2dxBridge.presentCrossPromotion(2);
        assertFalse(Cocos2dxBridge.getCrossPromotionIsReady(2));
        final Intent shown = shadowOf(activity).getNextStartedActivity();
        final ActivityController<Offerwall> screen = Robolectric.buildActivity(Offerwall.class, shown).setup();
        // The page is the content view's first child, and its JavaScript handler is the object
        // registered under Offerwall.JS_NAME.
        final WebView page = (WebView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        final WebViewCommonEventHandler handler =
                (WebViewCommonEventHandler) shadowOf(page).getJavascriptInterface(Offerwall.JS_NAME);
        // echo answers by loading a javascript: URL that calls the success callback; double quotes
        // in the text are backslash-escaped, while the apostrophe is left as is.
        handler.echo("it's \"here\"", "ok", "fail");
        idle();
        assertEquals("javascript:ok(\"it's \\\"here\\\"\");", shadowOf(page).getLastLoadedUrl());
        // The connect request's id, 9, comes back in onConnect.
        Cocos2dxBridge.requestConnect("zone", "payload", "user", 9);
        idle();
        // deleteQueue returns true when it removed something and false once nothing is left.
        assertTrue(Cocos2dxBridge.deleteQueue());
        assertFalse(Cocos2dxBridge.deleteQueue());
        // Destroying the screen reports the dismissal of promotion 2.
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("Cocos2dxBridge.onCrossPromotionLoadFail(1, \"no app id or zone\")",
                "Cocos2dxBridge.onCrossPromotionLoadFinish(2)", "Cocos2dxBridge.onConnect(9)",
                "Cocos2dxBridge.onCrossPromotionDismiss(2)"), Engine.take());
    }

    @Test
    public void tuneMeasuresSessionsAndEachPurchaseOnce() {
        // The last thing measured during start-up is a session carrying the advertiser id.
        final List<String> measured = Tune.getInstance().measured();
        assertTrue(measured.get(measured.size() - 1).startsWith("session [advertiser stand-in-advertiser"));
        MatAdapter.setPurchaseValue(2.5f, "USD");
        // Two purchase calls after a single set value add only one measurement, which carries that
        // value and currency.
        MatAdapter.trackPurchased();
        MatAdapter.trackPurchased();
        final List<String> now = Tune.getInstance().measured();
        assertEquals(measured.size() + 1, now.size());
        assertTrue(now.get(now.size() - 1).startsWith("purchase 2.5 USD ["));
    }

    @Test
    public void playGamesSignsInUnlocksAndShowsAchievements() {
        // Not signed in before and no automatic sign-in: the start reports a failed sign-in.
        assertTrue(started.containsAll(Arrays.asList("BQPlayGameService.native_ReportSignInState(false, false)",
                "BQPlayGameService.native_ReportSignInResult(false, false)")));
        // Sign-in starts an activity for result; feeding back an OK result produces, in order, the
        // state and result reports asserted below.
        BQPlayGameService.postStartSignIn();
        idle();
        final ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();
        // An achievement unlocked after sign-in appears in the unlocked extra of the achievements
        // screen.
        BQPlayGameService.postUnlockAchievement("first_clear");
        BQPlayGameService.showAchievement();
        idle();
        assertArrayEquals(new String[] {"first_clear"},
                shadowOf(activity).getNextStartedActivity().getStringArrayExtra("unlocked"));
        assertEquals(Arrays.asList("BQPlayGameService.native_ReportSignInState(false, true)",
                "BQPlayGameService.native_ReportSignInState(true, false)",
                "BQPlayGameService.native_ReportSignInResult(true, false)"), Engine.take());
    }
}
