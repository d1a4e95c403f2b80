/*
 * Checks the SCC heartbeat against a local HTTP server run by StandInServer. Each test builds an
 * SCCManager through SCCFactory with a base address, starts it, and waits with Eventually until
 * the server has logged the expected requests. It then suspends the manager so its timer stops
 * sending. The static SCCImpl singleton is cleared before and after every test, so each test
 * starts without an instance left by another.
 */
package com.linecorp.common.android.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.linecorp.common.android.scc.impl.SCCImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.Eventually;
import stubs.server.SccRoutes;
import stubs.server.StandInServer;

/**
 * SCC's start sends the first heartbeat to its server at once; suspend stops the heartbeat timer. A
 * failed heartbeat is retried after 3 s, then 9 s, 27 s and at most 60 s.
 */
@RunWith(RobolectricTestRunner.class)
public class SCCHeartbeatTest {

    /** SCC is one per process: each test gets a new one. */
    @Before
    @After
    public void forgetScc() {
        // Clearing it both before and after keeps a failed test from leaking its instance. The
        // field name must match the one SCCImpl declares, or the reflection call fails.
        ReflectionHelpers.setStaticField(SCCImpl.class, "sInstance", null);
    }

    @Test
    public void startSendsAHeartbeat() throws Exception {
        StandInServer.start();
        // The counter is taken as a baseline, so the wait below looks only for a heartbeat sent
        // after this instance was created.
        final int before = SccRoutes.heartbeats();
        final SCCManager scc = SCCFactory.createInstance(RuntimeEnvironment.getApplication(),
                StandInServer.httpAddress(), "LGOPSEA", "u0001local", 0, "HIGH");
        scc.start();
        Eventually.until("a heartbeat", () -> SccRoutes.heartbeats() > before);
        // Suspend comes before the assertion so the heartbeat timer is already stopped if the
        // assertion fails.
        scc.suspend(RuntimeEnvironment.getApplication());
        // Path equality is exact, so this only matches the account request sent under the bare
        // server address.
        assertTrue(StandInServer.start().received().stream().anyMatch(r -> r.path.equals("/new/")));
    }

    /**
     * Counts requests whose path starts with the given prefix plus "/hb/". For example, "/gone"
     * matches "/gone/hb/…", so each test counts only the heartbeats of its own instance.
     */
    private static long heartbeatsTo(final StandInServer server, final String path) {
        return server.received().stream().filter(r -> r.path.startsWith(path + "/hb/")).count();
    }

    @Test
    public void failedHeartbeatsAreRetriedAfterGrowingDelays() throws Exception {
        final StandInServer server = StandInServer.start();
        // No SCC server answers under this path: each heartbeat is refused (404).
        final SCCManager scc = SCCFactory.createInstance(RuntimeEnvironment.getApplication(),
                StandInServer.httpAddress() + "/gone", "LGOPSEA", "u0001local", 0, "HIGH");
        scc.start();
        // A count of 2 means the first heartbeat plus the first retry, sent 3 s after it.
        Eventually.until("the first retry, 3 s after the heartbeat", () -> heartbeatsTo(server, "/gone") == 2);
        Thread.sleep(4000);
        // The second retry comes 9 s after the first, at about 12 s. Checked at about 7 s, the
        // count must still be 2.
        assertEquals("the second retry waits 9 s", 2, heartbeatsTo(server, "/gone"));
        scc.suspend(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSecondCreateSendsTheNewAppIdAsChannel() throws Exception {
        final StandInServer server = StandInServer.start();
        // This first instance is never started. It only has to be replaced by the second create.
        SCCFactory.createInstance(RuntimeEnvironment.getApplication(),
                StandInServer.httpAddress() + "/first", "FIRSTAPP", "u0001local", 0, "HIGH");
        final SCCManager scc = SCCFactory.createInstance(RuntimeEnvironment.getApplication(),
                StandInServer.httpAddress() + "/second", "LGOPSEA", "u0001local", 0, "HIGH");
        scc.start();
        Eventually.until("the new account row", () -> server.received().stream().anyMatch(r -> r.path.equals("/second/new/")));
        scc.suspend(RuntimeEnvironment.getApplication());
        // Every account request of the started instance must carry the second create's app id as
        // its channel header, not FIRSTAPP.
        assertTrue(server.received().stream().filter(r -> r.path.equals("/second/new/"))
                .allMatch(r -> "LGOPSEA".equals(r.header("X-LGSCC-ChannelId"))));
    }
}
