/*
 * Tests PresentCore against the LG proxy address, with the auth core and present core taken from
 * one object graph extended by both modules. Users are logged in through LocalPhase.login, and
 * each returned game token is passed explicitly to the present calls, so each call acts as that
 * user. The first test follows a present from send, through the receiver's pending count and list
 * and its metadata, to accept, after which nothing is pending. The second test checks that
 * accepting an unknown id gives the server's 404 status with no data.
 */
package com.linecorp.game.present.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.LocalPhase;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicates;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.ReceivedPresent;
import com.linecorp.lgcore.LGCoreApplication;
import com.linecorp.lgcore.LGCoreConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The present core against the stand-in LG proxy, through the Dagger modules as LGLogin wires
 * them, with the game tokens of users logged in through the auth core.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentCoreTest {

    private final LocalPhase local;
    private final AuthAdapterCore auth;
    private final PresentCore present;

    /**
     * Both modules go into one extended graph, so the auth core whose login makes the tokens and
     * the present core are taken from the same graph.
     */
    public PresentCoreTest() throws Exception {
        local = new LocalPhase();
        final LGCoreApplication graph = local.app.extendObjectGraph(local.authModule(),
                new PresentModule(local.address.LGPROXYSERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT,
                        LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT, local.appId, LGCoreConstants.countryCode,
                        LGCoreConstants.languageCode));
        auth = graph.daggerGet(AuthAdapterCore.class);
        present = graph.daggerGet(PresentCore.class);
    }

    /**
     * Returns the user's pending present count, read from the response data's getUser.
     */
    private int pendingFor(final String gameToken) {
        return present.getPendingCount(LGTxid.get(), LocalPhase.DEVICE, gameToken,
                Predicates.<ParsedResponse<PendingCount>>alwaysTrue()).get().data().get().getUser();
    }

    @Test
    public void aPresentSentIsPendingForItsReceiverUntilAccepted() {
        final String sender = local.login(auth, "u-present-a");
        final String receiver = local.login(auth, "u-present-b");

        // The call returns the new present's id as its data. It is addressed to u-present-b's mid,
        // not to a token.
        final String id = present.sendPresent(LGTxid.get(), LocalPhase.DEVICE, sender, "gold-100", "u-present-b",
                Predicates.<ParsedResponse<String>>alwaysTrue()).get().data().get();
        // Only the receiver has the present pending; the sender's count stays 0.
        assertEquals(1, pendingFor(receiver));
        assertEquals(0, pendingFor(sender));
        // Reads a window of up to 10 entries from offset 0 and takes the first, which must be the
        // present just sent, from u-present-a.
        final ReceivedPresent received = present.getPendingList(LGTxid.get(), LocalPhase.DEVICE, receiver, 0, 10,
                Predicates.<ParsedResponse<PendingList>>alwaysTrue()).get().data().get().getUser().get(0);
        assertEquals(id, received.getId());
        assertEquals("u-present-a", received.getFrom());
        assertEquals("gold-100", present.getPresentMetadata(LGTxid.get(), LocalPhase.DEVICE, receiver, "gold-100",
                Predicates.alwaysTrue()).get().data().get().get(0).getContentId());

        // Accepting returns the accepted present's id.
        assertEquals(id, present.acceptPresent(LGTxid.get(), LocalPhase.DEVICE, receiver, id,
                Predicates.<ParsedResponse<String>>alwaysTrue()).get().data().get());
        assertEquals(0, pendingFor(receiver));
    }

    @Test
    public void acceptingAPresentThatIsNotPendingGivesTheServerStatus() {
        final String receiver = local.login(auth, "u-present-c");
        final ParsedResponse<String> refused = present.acceptPresent(LGTxid.get(), LocalPhase.DEVICE, receiver,
                "no-such-present", Predicates.<ParsedResponse<String>>alwaysTrue()).get();
        // The 404 is carried in statusCode, not httpCode, and the data part is empty.
        assertEquals(404L, refused.statusCode().longValue());
        assertFalse(refused.data().isPresent());
    }
}
