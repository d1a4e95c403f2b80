package com.linecorp.lgcore;

import static org.junit.Assert.assertTrue;

import com.linecorp.LGOPSEA.mana;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zenledex.bisque.lib.BQLineHelper;
import stubs.Eventually;
import stubs.server.SccRoutes;
import stubs.server.StandInServer;
import stubs.start.PlatformPermissions;
import stubs.start.Start;

/**
 * SCC as the app runs it: a login starts it (the heartbeat reaches SCC's server), and the app's
 * pause and resume suspend and resume it, each reporting the play time.
 */
@RunWith(RobolectricTestRunner.class)
public class LGSccTest {

    private static StandInServer server;

    private static int playTimeReports() {
        return (int) server.received().stream().filter(r -> r.path.equals("/run/")).count();
    }

    @Test
    public void loginStartsTheHeartbeatAndPauseAndResumeReportPlayTime() throws Exception {
        server = StandInServer.start();
        PlatformPermissions.declare(RuntimeEnvironment.getApplication());
        final ActivityController<mana> app = Robolectric.buildActivity(mana.class).setup();
        Start.phase("LOCAL", "key");
        BQLineHelper.initialize("LGOPSEA", "key", "12345");
        final int heartbeats = SccRoutes.heartbeats();

        ReflectionHelpers.callStaticMethod(BQLineHelper.class, "doLoginWithoutView",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        Eventually.until("a heartbeat", () -> SccRoutes.heartbeats() > heartbeats);

        final int started = playTimeReports();
        app.pause();
        Eventually.until("the play time on pause", () -> playTimeReports() > started);
        app.resume();
        Eventually.until("the play time on resume", () -> playTimeReports() > started + 1);
    }
}
