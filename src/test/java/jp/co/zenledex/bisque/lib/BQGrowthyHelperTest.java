package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.LGOPSEA.mana;
import com.linecorp.common.android.growthy.GrowthyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.Eventually;
import stubs.server.GrowthyRoutes;
import stubs.server.StandInServer;
import stubs.start.PlatformPermissions;
import stubs.start.Start;

/**
 * The engine's growthy calls, made as the engine makes them once mana runs: the events reach the
 * collector with the launch and install referrers, and a refused send is tried again.
 */
@RunWith(RobolectricTestRunner.class)
public class BQGrowthyHelperTest {

    @Before
    public void freshProcess() throws Exception {
        StandInServer.start();
        // Clearing the singletons makes initialize build new ones, so an earlier test's session
        // does not carry over.
        ReflectionHelpers.setStaticField(GrowthyManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BQLineHelper.class, "self", null);
        final Application app = RuntimeEnvironment.getApplication();
        PlatformPermissions.declare(app);
        Start.phase("LOCAL", "key");
    }

    /**
     * Matches a substring in any body received on the path, so a body that holds the text among
     * other events still counts.
     */
    private static boolean has(final String path, final String text) {
        return GrowthyRoutes.bodies(path).stream().anyMatch(body -> body.contains(text));
    }

    @Test
    public void eventsReachTheCollectorWithTheLaunchAndInstallReferrers() throws Exception {
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lgopsea://open?trtype=ad&trid=t-launch"));
        Robolectric.buildActivity(mana.class, link).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=t-install"));
        // Runs the queued main-looper work, including the broadcast delivery, before BQLineHelper
        // is initialized.
        ShadowLooper.idleMainLooper();
        BQLineHelper.initialize("LGOPSEA", "key", "12345");

        BQGrowthyHelper.initialize();
        BQGrowthyHelper.login("u0001local", GrowthyManager.LoginType.LINE_LOGIN.getValue());
        BQGrowthyHelper.start();
        BQGrowthyHelper.trackCustomEvent("t_level_up", "{\"level\":3}");
        BQGrowthyHelper.flushCustomEvents();

        Eventually.until("the launch event", () -> has("/v2/event/launch", "\"trackId\":\"t-launch\""));
        Eventually.until("the install event", () -> has("/v2/event/install", "utm_source=t-install"));
        Eventually.until("the custom event", () -> has("/v2/event", "{\"eventName\":\"t_level_up\",\"params\":{\"level\":3}}"));
    }

    @Test
    public void aRefusedSendIsTriedAgainAfterTheRetryTimersFirstDelay() throws Exception {
        Robolectric.buildActivity(mana.class).setup();
        BQGrowthyHelper.initialize();
        // Only the first send to /v2/event is refused, so the event arrives on the retry; the last
        // assertion requires that at least 3000 ms of wall-clock time passed since the track call.
        GrowthyRoutes.refuse("/v2/event", 1);
        final long sent = System.currentTimeMillis();
        BQGrowthyHelper.trackCustomEvent("t_retried", "{}");
        BQGrowthyHelper.flushCustomEvents();

        Eventually.until("the event, sent again", () -> has("/v2/event", "t_retried"));
        assertTrue(System.currentTimeMillis() - sent >= 3000);
    }
}
