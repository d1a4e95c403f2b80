/*
 * Tests PushAdapterCore, built from the object graph extended by PushModule with the LOCAL push
 * server address. Registration is sent three times with the same device: with an empty mid, with a
 * mid, and again with that mid. The deviceId kept in the "PushAdapterCore_Prefs" preferences shows
 * which registration the server took. The request count shows that the third registration is not
 * sent.
 */
package com.linecorp.game.pushadapter.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.game.authadapter.android.core.LocalPhase;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.lgcore.LGCoreConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * Push registration against the stand-in push server, through the Dagger module as LGLogin wires
 * it: a device the server takes is kept and not sent again; one it refuses is not kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAdapterCoreTest {

    /**
     * Counts requests to the exact device registration path.
     */
    private long pushRequests(final StandInServer server) {
        return server.received().stream().filter(r -> r.path.equals("/push/v1/device")).count();
    }

    @Test
    public void aDeviceTheServerTakesIsKeptAndNotSentAgain() throws Exception {
        final LocalPhase local = new LocalPhase();
        final StandInServer server = StandInServer.start();
        final PushAdapterCore push = local.app.extendObjectGraph(new PushModule(local.address.PUSH_SERVER_ADDRESS,
                LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, local.app)).daggerGet(PushAdapterCore.class);
        final SharedPreferences kept = local.app.getSharedPreferences("PushAdapterCore_Prefs", Context.MODE_PRIVATE);
        // The baseline keeps requests logged by earlier tests out of the count.
        final long before = pushRequests(server);

        // Registration with an empty mid is sent but must leave no deviceId kept. The fixed 1 s
        // sleep gives the reply time to arrive.
        push.registerClientInfo(LGTxid.get(), LocalPhase.DEVICE, local.appId, "", "gcm-id-1", "", "en", "US");
        Thread.sleep(1000);
        assertEquals("", kept.getString("deviceId", ""));

        push.registerClientInfo(LGTxid.get(), LocalPhase.DEVICE, local.appId, "u-push", "gcm-id-1", "", "en", "US");
        // Waits up to 100 × 100 ms, that is 10 s, for the taken registration to store the
        // deviceId.
        for (int i = 0; i < 100 && kept.getString("deviceId", "").isEmpty(); i++) {
            Thread.sleep(100);
        }
        push.registerClientInfo(LGTxid.get(), LocalPhase.DEVICE, local.appId, "u-push", "gcm-id-1", "", "en", "US");
        // Three calls but only two requests: the first two were sent, and the third was skipped
        // because the deviceId was already kept.
        assertEquals(before + 2, pushRequests(server));
        // The last request logged is the taken registration, and its body carries the mid.
        assertTrue(server.received().get(server.received().size() - 1).body.contains("\"mid\":\"u-push\""));
    }
}
