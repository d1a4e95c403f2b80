/*
 * Robolectric tests that start the mana activity before each case, call the bridge entry points
 * the way the engine would, run the main looper, and then compare the ordered list of native
 * callbacks that Engine.take returns with what each bridge should report. Services are run by
 * building the next started IntentService by hand. The file watcher is polled for up to 100 × 20
 * ms before its report is checked.
 */
package com.linecorp.LGOPSEA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import jp.co.zenledex.bisque.lib.BQGeoLocationHeloper;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQWebView;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcherNotify;
import jp.co.zenledex.bisque.lib.DRBackgroundTaskHelper;
import jp.co.zenledex.bisque.lib.DRFileSystemNotifyHelper;
import jp.co.zenledex.bisque.lib.DRMoviePlayerManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import stubs.engine.Engine;

/**
 * The engine's bridges for web views, movies, local notifications, location, files and background
 * tasks, driven as the engine drives them once mana has set them going; the device's side is
 * Robolectric's, and what the engine gets back is read from the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ManaBridgesTest {

    /**
     * A fresh folder per test for the page, movie and watched files, deleted by the rule
     * afterwards.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private ActivityController<mana> controller;
    private mana activity;

    @Before
    public void startMana() {
        // setup runs create, start and resume, so mana is in front before any bridge call.
        controller = Robolectric.buildActivity(mana.class).setup();
        activity = controller.get();
        // Taking the record once here means the lists taken later hold only the test's own calls.
        Engine.take();
    }

    /**
     * Runs everything queued on the main looper; bridge calls are followed by this before their
     * effects are checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device runs the next started service, an IntentService of the app. */
    @SuppressWarnings("unchecked")
    private void runStartedService() throws ClassNotFoundException {
        // Pops the oldest started-service intent not yet read; its component names the service
        // class to run.
        final Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        final Class<?> service = Class.forName(started.getComponent().getClassName());
        // Robolectric records started services without running them, so create, handleIntent and
        // destroy are driven here, then the looper is drained for anything the service posted.
        Robolectric.buildIntentService((Class<IntentService>) service, started).create().handleIntent().destroy();
        idle();
    }

    @Test
    public void webViewReportsItsPageAndAsksTheEngineBeforeFollowingALink() throws Exception {
        final File page = files.newFile("page.html");
        // 7 is the id the view is looked up by and that each callback carries; the other arguments
        // are left as the engine passes them.
        BQWebViewDispatcherNotify.addWebView(10, 20, 300, 400, page.toURI().toString(), 7, 1, 2, false, null, null);
        idle();
        final BQWebView webView = activity.webView(7);
        assertEquals(page.toURI().toString(), webView.getUrl());
        final WebViewClient client = Shadow.<ShadowWebView>extract(webView).getWebViewClient();
        // The client's hooks are called by hand, since Robolectric's WebView loads no page.
        client.onPageFinished(webView, webView.getUrl());
        // The custom scheme is kept from the WebView (true) while https is let through (false);
        // both still ask the engine first.
        assertTrue(client.shouldOverrideUrlLoading(webView, "myapp://shop"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
        // The error-template lookup comes first in the record, ahead of the load callback.
        assertEquals(Arrays.asList("AppConfigure.getWebViewErrorTemplate()",
                "BQWebView.nativeCallbackFuncForWebViewDidFinishLoad(7)",
                "BQWebView.nativeCallbackFuncForWebViewShouldStartLoadWithRequest(\"myapp://shop\", 7)",
                "BQWebView.nativeCallbackFuncForWebViewShouldStartLoadWithRequest(\"https://example.org/\", 7)"),
                Engine.take());

        // Removal drops the view from mana's lookup by id.
        BQWebViewDispatcherNotify.removeWebView(7);
        idle();
        assertNull(activity.webView(7));
    }

    @Test
    public void webViewCancelsAnAuthRequestWithAuthOff() {
        BQWebViewDispatcherNotify.addWebView(10, 20, 300, 400, "https://example.org/", 8, 1, 2, false, null, null);
        idle();
        final BQWebView webView = activity.webView(8);
        // A one-element array lets the anonymous handler set a flag that the test reads
        // afterwards.
        final boolean[] cancelled = {false};
        // The handler's cancel only records the call; the test passes when the client cancels
        // instead of proceeding.
        Shadow.<ShadowWebView>extract(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, "example.org", "members");
        assertTrue(cancelled[0]);
    }

    @Test
    public void moviePlaysInManasLayoutAndTellsItsStartAndEnd() throws Exception {
        // An empty file is enough, because the prepared and completion listeners are called by
        // hand.
        DRMoviePlayerManager.setFile(files.newFile("movie.mp4").getPath());
        DRMoviePlayerManager.setRect(0, 0, 320, 240);
        DRMoviePlayerManager.play();
        idle();
        // The VideoView is taken as the last child of mana's root layout, so play must have added
        // it last.
        final ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final ShadowVideoView movie = shadowOf((VideoView) layout.getChildAt(layout.getChildCount() - 1));
        movie.getOnPreparedListener().onPrepared(null);
        movie.getOnCompletionListener().onCompletion(null);
        assertFalse(DRMoviePlayerManager.isPlaying());
        assertEquals(Arrays.asList("DRMoviePlayer.nativeCallbackMovieStarted()", "DRMoviePlayer.nativeCallbackMovieFinished()"),
                Engine.take());
    }

    @Test
    public void localNotificationIsPostedAtItsTimeAndOpeningItTellsTheEngine() throws Exception {
        // The time is in seconds: 1900000000 s becomes an alarm at 1900000000000 ms.
        BQNotificationDispatcherNotify.registLocalNotification(1900000000L, "daily", "Come back");
        idle();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1900000000000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Firing the alarm starts the app's service, which is then run to post the notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        runStartedService();
        final NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the content intent starts mana again; newIntent hands that intent to the running
        // activity, which reports the notification's key and text.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        controller.newIntent(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals(Collections.singletonList(
                "BQNotificationDispatcherNotify.nativeCallbackFuncForReceiveLocalNotification(\"daily\", \"Come back\")"),
                Engine.take());
        // Opening the notification also removes it from the manager.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cancelledLocalNotificationIsNotScheduled() {
        BQNotificationDispatcherNotify.registLocalNotification(1900000000L, "daily", "Come back");
        // Cancelled before the looper runs, so no alarm may remain scheduled.
        BQNotificationDispatcherNotify.cancelLocalNotification("daily");
        idle();
        assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void locationFixesAndProviderChangesReachTheEngine() {
        // Both start steps must report success before any location arrives.
        assertTrue(BQGeoLocationHeloper.initialize());
        assertTrue(BQGeoLocationHeloper.start());
        idle();
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        fix.setAccuracy(5);
        final LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The simulated location reaches the listener first, then turning GPS off gives the
        // provider-disabled callback; accuracy 5 comes back as the float 5.0.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(Arrays.asList("BQGeoLocationHeloper.lockationChangedKallBacqk(35.5, 139.25, 5.0)",
                "BQGeoLocationHeloper.providerDisabledKallBacqk()"), Engine.take());
        // isGpsUsable follows the provider's enabled state.
        assertFalse(BQGeoLocationHeloper.isGpsUsable());
    }

    @Test
    public void fileCreatedInAWatchedFolderIsReported() throws Exception {
        final File folder = files.newFolder("watched");
        assertTrue(DRFileSystemNotifyHelper.initialize());
        assertTrue(DRFileSystemNotifyHelper.setPath(folder.getPath()));
        Files.createFile(new File(folder, "new.txt").toPath());
        // Polls up to 100 × 20 ms, about 2 s, stopping as soon as any engine call is recorded.
        for (int i = 0; i < 100 && Engine.calls().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Watching stops before the check; the report carries NOTIFY_UPDATE and the folder path,
        // not the file name.
        DRFileSystemNotifyHelper.unsetPath(folder.getPath());
        assertEquals(Collections.singletonList("DRFileSystemNotifyHelper.nativeCallbackFuncForReceiveNotify(\"NOTIFY_UPDATE\", \""
                + folder.getPath() + "\")"), Engine.take());
    }

    @Test
    public void backgroundTaskRunsInItsServiceAndItsFinishIsBroadcast() throws Exception {
        assertTrue(DRBackgroundTaskHelper.initialize());
        // The id given to start comes back in the task callback and then in the finish callback.
        assertTrue(DRBackgroundTaskHelper.start("task-1"));
        runStartedService();
        assertEquals(Arrays.asList("DRBackgroundTaskHelper.nativeCallbackFuncForTask(\"task-1\")",
                "DRBackgroundTaskHelper.nativeCallbackFuncForFinish(\"task-1\")"), Engine.take());
    }

    @Test
    public void backgroundTaskFinishReachesTheEngineOnceAfterARestart() throws Exception {
        assertTrue(DRBackgroundTaskHelper.initialize());
        // finalization between two initialize calls; the single finish call in the expected list
        // means a restart must not report the finish twice.
        DRBackgroundTaskHelper.finalization();
        assertTrue(DRBackgroundTaskHelper.initialize());
        assertTrue(DRBackgroundTaskHelper.start("task-2"));
        runStartedService();
        assertEquals(Arrays.asList("DRBackgroundTaskHelper.nativeCallbackFuncForTask(\"task-2\")",
                "DRBackgroundTaskHelper.nativeCallbackFuncForFinish(\"task-2\")"), Engine.take());
    }
}
