package com.linecorp.lgcore;

import static org.junit.Assert.assertTrue;

import com.linecorp.LGOPSEA.mana;
import com.linecorp.common.android.scc.impl.SCCImpl;

import org.junit.After;
import org.junit.Before;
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

    /**
     * SCC is one per process: it is suspended, as the app leaves it, and a test gets a new one (an
     * earlier test's login may have created one).
     */
    @Before
    @After
    public void leave() {
        LGScc.pause();
        ReflectionHelpers.setStaticField(SCCImpl.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LGScc.class, "sccManager", null);
    }

    @Test
    public void loginStartsTheHeartbeatAndPauseAndResumeReportPlayTime() throws Exception {
        server = StandInServer.start();
        PlatformPermissions.declare(RuntimeEnvironment.getApplication());
        final ActivityController<mana> app = Robolectric.buildActivity(mana.class).setup();
        Start.phase("LOCAL", "key");
        ReflectionHelpers.setStaticField(BQLineHelper.class, "self", null);
        LGCore.setRestart(true);
        BQLineHelper.initialize("LGOPSEA", "key", "12345");
        final int heartbeats = SccRoutes.heartbeats();
        final int before = playTimeReports();

        ReflectionHelpers.callStaticMethod(BQLineHelper.class, "doLoginWithoutView",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        Eventually.until("a heartbeat and the play time on start",
                () -> SccRoutes.heartbeats() > heartbeats && playTimeReports() > before);

        final int started = playTimeReports();
        app.pause();
        Eventually.until("the play time on pause", () -> playTimeReports() > started);
        app.resume();
        Eventually.until("the play time on resume", () -> playTimeReports() > started + 1);
    }
}
