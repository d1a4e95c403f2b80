/*
 * Drives the Java entry points that the native engine calls once mana's activity is running, and
 * checks the Android side effects and the calls recorded in Engine. Each test starts from a
 * freshly set-up mana, with Engine's record drained first so only this activity's calls count.
 * Most entry points post their work to the main looper, so a test makes the call, runs idle() and
 * only then asserts. Where a test asserts without idling, the effect is expected at once. Static
 * state that outlives a test, such as Engine's record and Robolectric's killed-process list, is
 * drained or cleared before a later test could see it.
 */
package com.linecorp.LGOPSEA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collections;

import jp.co.zenledex.bisque.lib.BQAppPlatformManager;
import jp.co.zenledex.bisque.lib.BQArtilleryJava;
import jp.co.zenledex.bisque.lib.BQClipboardDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQDiag;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.BQSleepSettingDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQTouchDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQTypefaces;
import jp.co.zenledex.bisque.lib.BQUpdateDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQUrlSchemeDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQWebView;
import jp.co.zenledex.bisque.lib.DRToastManager;
import jp.co.zenledex.bisque.lib.IndependenceCrasher;
import jp.co.zenledex.bisque.lib.IndependenceException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Engine;

/**
 * The engine's calls into Java, made as the engine makes them once mana has set the bridges going;
 * what the engine gets back is read from the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ManaTest {

    /**
     * The activity built in startMana, used as the Context for system services and as the source
     * of started intents.
     */
    private mana activity;

    @Before
    public void startMana() {
        // Drains calls left in Engine by earlier tests, so the assertion below sees this
        // activity's calls first.
        Engine.take();
        // setup() runs the activity through create, start and resume, which is when mana sets the
        // bridges going.
        activity = Robolectric.buildActivity(mana.class).setup().get();
        // The first call the engine receives must be the native context init, named with mana's
        // full class name.
        assertEquals("BQJNIHelper.initNativeContext(\"com.linecorp.LGOPSEA.mana\")", Engine.take().get(0));
    }

    /**
     * Runs every task queued on the main looper; the dispatchers post their work there, so their
     * effects appear only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next intent the activity started, or null when none is left, so each call consumes
     * one start.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deviceAndAudioFactsReachTheEngine() {
        final AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The master volume is the music stream's volume as a percentage of its maximum: at 5 of a
        // maximum of 15 it would be 100 * 5 / 15, about 33.33.
        assertEquals(100f * 5 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                BQJNIHelper.getAudioMasterVolume(), 0.001f);
        assertEquals(0x01004000, BQJNIHelper.getAudioOutputDevice());
        assertTrue(BQJNIHelper.isSoundStateRecieverMapped());

        // The asserted pattern is a zero delay followed by three 100 ms vibrations separated by
        // 100 ms pauses.
        BQJNIHelper.vibrate(3, 50);
        idle();
        assertArrayEquals(new long[] {0, 100, 100, 100, 100, 100}, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        // The value lands in the app's default shared preferences under the same key.
        BQJNIHelper.setStringForKey("stage", "7");
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(activity).getString("stage", null));
    }

    @Test
    public void soundStateAndLocaleBroadcastsReachTheEngine() {
        final AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Silent mode yields enterAudioSilentMode and the switch to vibrate yields
        // leaveAudioSilentMode, each only after the broadcast's receiver runs on the idled looper.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(Arrays.asList("BQJNIHelper.enterAudioSilentMode()", "BQJNIHelper.leaveAudioSilentMode()"),
                Engine.take());

        // A locale change is handled by killing the app's own process; Robolectric only records
        // the kill, and clearing that list keeps the next test from seeing it.
        activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void handlerPostCallsTheEngineBackOnTheMainThread() {
        BQHandlerDispatcherNotify.handlerPost(11, 22, 0);
        // Nothing is recorded before idling, which shows the callback is posted to the main thread
        // rather than run inline; calls() only reads, so take() below still gets it.
        assertEquals(Collections.emptyList(), Engine.calls());
        idle();
        assertEquals(Collections.singletonList("BQHandler.nativeCallbackFuncForHandlerPost(11, 22)"), Engine.take());
    }

    @Test
    public void clipboardTextSetByTheEngineIsReadBackFromItsThread() throws Exception {
        // Setting the clipboard is posted to the main thread, so the looper is idled before the
        // read.
        BQClipboardDispatcherNotify.setStringToClipboard("gift code");
        idle();
        final String[] read = new String[1];
        // The read happens on a separate thread, as the engine's own thread would make it.
        final Thread glThread = new Thread(() -> read[0] = BQClipboardDispatcherNotify.getStringFromClipboard());
        glThread.start();
        // The main looper is idled while the reader is alive so that any work the read posts to
        // the main thread can run; join(10) bounds each wait so the loop keeps idling instead of
        // blocking.
        while (glThread.isAlive()) {
            idle();
            glThread.join(10);
        }
        assertEquals("gift code", read[0]);
    }

    @Test
    public void toastShowsWhereAndHowLongTheEngineAsks() {
        // The asserted mapping is that position argument 2 gives Gravity.BOTTOM and duration
        // argument 1 gives Toast.LENGTH_LONG.
        DRToastManager.showMessage("saved", 2, 1);
        idle();
        final Toast toast = ShadowToast.getLatestToast();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }

    @Test
    public void sleepTouchUrlSchemeAndSettingsRequestsAreCarriedOut() {
        // Passing false sets FLAG_KEEP_SCREEN_ON on the window; passing true clears it again.
        BQSleepSettingDispatcherNotify.setDeviceSleep(false);
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        BQSleepSettingDispatcherNotify.setDeviceSleep(true);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The web view gets tag 3 and is placed in the activity's view tree under the content
        // view's first child; the call below addresses it by that tag.
        final BQWebView webView = new BQWebView(activity, null, "");
        webView.tag = 3;
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(webView);
        BQTouchDispatcherNotify.setUserInteractionEnabled(false, 3);
        idle();
        // The effect is checked on the view's private interaction field, read by reflection.
        assertFalse((Boolean) ReflectionHelpers.getField(webView, "interaction"));

        // The URL is opened with ACTION_VIEW and its text is passed through unchanged as the
        // intent's data.
        BQUrlSchemeDispatcherNotify.execUrlScheme("otherapp://open?item=9");
        idle();
        final Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("otherapp://open?item=9", view.getDataString());

        // No idle before reading: the settings screen is expected to be started directly, with a
        // package: URI for the app's own package.
        BQUrlSchemeDispatcherNotify.execOpenApplicationDetailsSettings();
        final Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.linecorp.LGOPSEA", settings.getDataString());
    }

    @Test
    public void updateCheckAsksForTheNewerVersionAndReviewOpensTheStore() {
        // The app's version code is "1" (see the platform test), so required version 2 is newer:
        // the engine is told 0, and a dialog is shown whose positive button opens the given store
        // URL.
        BQUpdateDispatcherNotify.checkUpdate(true, 2, "market://details?id=com.linecorp.LGOPSEA");
        idle();
        assertEquals(Collections.singletonList("BQUpdate.nativeCallbackFuncForCheckUpdate(0)"), Engine.take());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.linecorp.LGOPSEA", nextStarted().getDataString());

        // A required version of 1 equals the current one, so the engine is told 1 instead.
        BQUpdateDispatcherNotify.checkUpdate(true, 1, "market://details?id=com.linecorp.LGOPSEA");
        idle();
        assertEquals(Collections.singletonList("BQUpdate.nativeCallbackFuncForCheckUpdate(1)"), Engine.take());

        // Review opens its URL as the intent's data once the looper is idled.
        BQUpdateDispatcherNotify.execReview("market://details?id=com.linecorp.LGOPSEA&review");
        idle();
        assertEquals("market://details?id=com.linecorp.LGOPSEA&review", nextStarted().getDataString());
    }

    @Test
    public void typefacesArtilleryDiagAndCrasher() throws Exception {
        // An asset path that does not exist gives null rather than an exception.
        assertNull(BQTypefaces.get("fonts/none.ttf"));
        // Any asset file of the host: Robolectric's Typeface doesn't parse the font.
        assertNotNull(BQTypefaces.get("images/android-logo-mask.png"));

        // invoke returns true at once and posts the engine callback with the same argument.
        assertTrue(new BQArtilleryJava().invoke(7));
        idle();
        assertEquals(Collections.singletonList("BQArtilleryJava.callbackMethod(7)"), Engine.take());

        // existsPackage answers 1 for an installed package, here the app itself, and 0 for an
        // unknown one.
        assertEquals(1, BQDiag.existsPackage("com.linecorp.LGOPSEA"));
        assertEquals(0, BQDiag.existsPackage("no.such.app"));

        // crash throws IndependenceException carrying the given message.
        assertEquals("boom", assertThrows(IndependenceException.class, () -> IndependenceCrasher.crash("boom")).getMessage());
    }

    @Test
    public void platformFactsAndExternalServiceStates() {
        assertEquals("1.0", BQAppPlatformManager.getVersionName());
        assertEquals("1", BQAppPlatformManager.getVersionCode());
        // Before any battery broadcast has been made sticky, the level reads -2.
        assertEquals(-2f, BQAppPlatformManager.getBatteryLevel(), 0f);
        // The level is EXTRA_LEVEL divided by EXTRA_SCALE, so 30 / 60 gives 0.5; USB plugging
        // counts as external power.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals(0.5f, BQAppPlatformManager.getBatteryLevel(), 0f);
        assertTrue(BQAppPlatformManager.isExternalPowerSupplyConnected());

        // A service state reads true until disableState turns it off for that name.
        assertTrue(ExternalServiceStateModel.getState("ads", activity));
        ExternalServiceStateModel.disableState("ads", activity);
        assertFalse(ExternalServiceStateModel.getState("ads", activity));
    }
}
