package com.linecorp.common.android.scc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Eventually;
import stubs.server.SccRoutes;
import stubs.server.StandInServer;

/** SCC's start sends the first heartbeat to its server at once; suspend stops the heartbeat timer. */
@RunWith(RobolectricTestRunner.class)
public class SCCHeartbeatTest {

    @Test
    public void startSendsAHeartbeat() throws Exception {
        StandInServer.start();
        final int before = SccRoutes.heartbeats();
        final SCCManager scc = SCCFactory.createInstance(RuntimeEnvironment.getApplication(),
                StandInServer.httpAddress(), "LGOPSEA", "u0001local", 0, "HIGH");
        scc.start();
        Eventually.until("a heartbeat", () -> SccRoutes.heartbeats() > before);
        scc.suspend(RuntimeEnvironment.getApplication());
        assertTrue(StandInServer.start().received().stream().anyMatch(r -> r.path.equals("/new/")));
    }
}
