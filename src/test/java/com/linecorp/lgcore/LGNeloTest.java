package com.linecorp.lgcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.linecorp.lgcore.enums.LGNeloDebugLevel;
import com.linecorp.lgcore.util.LGResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Eventually;
import stubs.server.NeloRoutes;
import stubs.server.StandInServer;

/** sendNeloLogWithLogLevel: the log line reaches the log collector with its level and stability code. */
@RunWith(RobolectricTestRunner.class)
public class LGNeloTest {

    @Test
    public void logLineReachesTheCollector() throws Exception {
        StandInServer.start();
        LGResourceUtil.initialize(RuntimeEnvironment.getApplication());
        LGNelo.initialize("LGOPSEA", "LOCAL");
        // The new lines are read at offsets from this count: with 4 lines already received, the
        // first send is read at index 4 and the second at index 5.
        final int earlier = NeloRoutes.lines().size();
        LGNelo.sendNeloLogWithLogLevel(LGNeloDebugLevel.ERROR.getCode(), "1001", "litmus failed", "LGLitmus", "S-1");
        // Sending happens asynchronously, so the test polls until the list grows instead of
        // reading it at once.
        Eventually.until("the log line", () -> NeloRoutes.lines().size() > earlier);
        final JSONObject line = NeloRoutes.lines().get(earlier);
        assertEquals("ERROR", line.getString("logLevel"));
        assertEquals("1001", line.getString("errorCode"));
        assertEquals("S-1", line.getString("StabilityCode"));

        // A later line without a stability value carries no earlier one.
        LGNelo.sendNeloLogWithLogLevel(LGNeloDebugLevel.INFO.getCode(), "1002", "later", "LGCore", "");
        Eventually.until("the later log line", () -> NeloRoutes.lines().size() > earlier + 1);
        // This checks that the key is absent, so a line that carried an empty StabilityCode field
        // would also fail the assertion.
        assertFalse(NeloRoutes.lines().get(earlier + 1).has("StabilityCode"));
    }
}
