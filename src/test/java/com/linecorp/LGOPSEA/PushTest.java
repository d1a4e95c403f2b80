/*
 * Checks push handling end to end: the engine's registration through
 * BQNotificationDispatcherNotify, and incoming GCM and NNI messages delivered as system
 * broadcasts. deliver() imitates the device: it sends the broadcast, lets the manifest's receivers
 * run, then runs each service they started through a full IntentService lifecycle. Results are
 * read from Engine's recorded calls, the shadow NotificationManager's notifications and the latest
 * wake lock. Registration answers from another thread, so engineAnswer() polls for that answer
 * while idling the main looper.
 */
package com.linecorp.LGOPSEA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.linecorp.lgcore.LGCoreConstants;
import com.nhn.nni.NNIIntent;
import com.nhn.npush.NPushMessaging;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.zenledex.bisque.lib.BQNotificationDispatcher;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.engine.Engine;

/**
 * Push: the engine registers through mana, and the system hands the app GCM's and the NNI
 * service's messages as broadcasts, which the manifest's receivers pass to the app's services.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application that receives the broadcasts and records which services were started.
     */
    private Application app;

    @Before
    public void startMana() {
        // mana must start first because it sets the notification dispatcher that the services
        // report through; its own start-up calls are then drained.
        Robolectric.buildActivity(mana.class).setup();
        app = RuntimeEnvironment.getApplication();
        Engine.take();
    }

    /** The engine's calls once the registration's thread has answered (2 s at most). */
    private static List<String> engineAnswer() throws InterruptedException {
        // Runs 100 rounds of 20 ms, idling each round so a callback posted to the main thread can
        // run; if nothing arrives, take() returns an empty list and the caller's assertion fails.
        for (int i = 0; i < 100 && Engine.calls().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return Engine.take();
    }

    /** The system broadcasts the intent; the device runs the services that the receivers started. */
    @SuppressWarnings("unchecked")
    private void deliver(Intent broadcast) throws ClassNotFoundException {
        // Idling after the broadcast runs the receivers, which start the services.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        // Loops until no started service is left, so a service started while another runs is
        // handled too; each runs create, handleIntent and destroy, then the looper is idled so
        // posted engine callbacks run.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> service = Class.forName(started.getComponent().getClassName());
            Robolectric.buildIntentService((Class<IntentService>) service, started).create().handleIntent().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent gcmMessage() {
        // GCM messages carry the receiving app's package name as their category.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void registNotificationGivesTheEngineTheGcmTokenOrGcmsError() throws Exception {
        // The project number is a static field shared by all tests, so it is restored in finally
        // whatever the assertions do.
        String projectNumber = LGCoreConstants.GCM_PROJECT_NUMBER;
        try {
            // An empty sender makes registration fail, and the engine hears the error code
            // INVALID_SENDER instead of a token.
            LGCoreConstants.GCM_PROJECT_NUMBER = "";
            BQNotificationDispatcherNotify.registNotification();
            assertEquals(Collections.singletonList(
                    "BQNotificationDispatcherNotify.nativeCallbackFuncForReceiveNotificationError(\"INVALID_SENDER\")"),
                    engineAnswer());

            LGCoreConstants.GCM_PROJECT_NUMBER = "12345";
            BQNotificationDispatcherNotify.registNotification();
            List<String> answer = engineAnswer();
            // The token the engine gets must be the one stored for the GCM push type, prefixed by
            // the project number and a colon.
            String token = NPushMessaging.getDeviceId(app, NPushMessaging.PUSH_TYPE_GCM);
            assertTrue(token, token.startsWith("12345:"));
            assertEquals(Collections.singletonList(
                    "BQNotificationDispatcherNotify.nativeCallbackFuncForRegistNotification(\"" + token + "\")"), answer);
        } finally {
            LGCoreConstants.GCM_PROJECT_NUMBER = projectNumber;
        }
    }

    @Test
    public void gcmMessageIsNotifiedOpeningManaAndTold() throws Exception {
        // A plain message with no message_type is shown as a notification titled with the app
        // label and carrying the message text, and the engine receives the same text.
        deliver(gcmMessage().putExtra("message", "hello there"));

        Notification shown = notifications().get(0);
        assertEquals("LGOPSEA", shadowOf(shown).getContentTitle());
        assertEquals("hello there", shadowOf(shown).getContentText());
        assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());
        // Tapping the notification opens mana.
        assertEquals(mana.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(Arrays.asList(
                "BQNotificationDispatcherNotify.nativeCallbackFuncForReceiveNotification(\"hello there\")"), Engine.take());
        // The wake lock taken for the delivery must have been released once the service finished.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void gcmSendErrorIsToldWithoutNotification() throws Exception {
        // A send_error message reports its error extra to the engine and shows no notification.
        deliver(gcmMessage().putExtra("message_type", "send_error").putExtra("error", "SERVICE_NOT_AVAILABLE"));

        assertTrue(notifications().isEmpty());
        assertEquals(Arrays.asList(
                "BQNotificationDispatcherNotify.nativeCallbackFuncForReceiveNotificationError(\"SERVICE_NOT_AVAILABLE\")"),
                Engine.take());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void gcmSendErrorWithoutManaIsDropped() throws Exception {
        // The broadcast can start the app's process without mana: nothing has set the dispatcher.
        final BQNotificationDispatcher dispatcher = BQNotificationDispatcherNotify.dispatcher;
        final Handler handler = BQNotificationDispatcherNotify.handler;
        BQNotificationDispatcherNotify.setDispatcher(null, null);
        try {
            deliver(gcmMessage().putExtra("message_type", "send_error").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        } finally {
            BQNotificationDispatcherNotify.setDispatcher(dispatcher, handler);
        }
        // With no dispatcher the error is dropped without any engine call, and the wake lock is
        // still released.
        assertTrue(Engine.take().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void nniMessageIsNotifiedOpeningMana() throws Exception {
        // An NNI message arrives through its own action and produces the same kind of notification
        // as a GCM one.
        deliver(new Intent(NNIIntent.ACTION_FROM_NNI_MESSAGE).putExtra("message", "hi from nni"));

        Notification shown = notifications().get(0);
        assertEquals("LGOPSEA", shadowOf(shown).getContentTitle());
        assertEquals("hi from nni", shadowOf(shown).getContentText());
        assertEquals(mana.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
