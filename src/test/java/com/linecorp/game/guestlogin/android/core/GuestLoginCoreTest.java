/*
 * Tests GuestLoginCore against the guest auth server address of the LOCAL phase. The helper
 * creates the singleton with a chosen connection timeout and registers a listener that queues each
 * result. Another helper idles the main looper while polling that queue. Covered cases: a new
 * device gets a guest user whose token is reused and then refreshed once its stored expiry is
 * forced to 0; a server that never answers gives state -1; stored prefs values that don't decrypt
 * lead to a new user; and a GuestAuth without expiry survives a Parcel round trip.
 */
package com.linecorp.game.guestlogin.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.linecorp.game.authadapter.android.core.LocalPhase;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.lgcore.LGCoreConstants;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/**
 * Guest login against the stand-in guest auth server: a new device gets a guest user, a token
 * near its expiry is refreshed for the same user, and one far from it is used as it is; a server
 * that doesn't answer fails the login after the connection timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginCoreTest {

    /**
     * Each entry holds the state at index 0, the GuestAuth at index 1 and the message at index 2.
     * The listener below reorders its arguments into this order.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

    /** The core is one per process: each test gets a new one, as GuestConfigure makes it. */
    @Before
    @After
    public void forgetTheCore() {
        ReflectionHelpers.setStaticField(GuestLoginCore.class, "sInstance", null);
    }

    /**
     * The core is created, then fetched through getInstance, so it depends on the singleton having
     * been cleared by forgetTheCore.
     */
    private GuestLoginCore core(final LocalPhase local, final int connectionTimeout) {
        GuestLoginCore.createInstance(local.app, local.appId, local.address.GUESTAUTHSERVER_ADDRESS, connectionTimeout, "NONE");
        final GuestLoginCore core = GuestLoginCore.getInstance();
        core.setGuestLoginAuthListenerInstance((state, message, auth) -> results.add(new Object[] {state, auth, message}));
        return core;
    }

    /**
     * Makes up to 100 rounds of idling the main looper and polling for 100 ms. Idling runs tasks
     * posted to the main thread, so a result delivered there reaches the queue. At most about 10 s
     * pass before the error below.
     */
    private Object[] nextResult() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final Object[] result = results.poll(100, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no guest login result");
    }

    /** A login while the token has more than 72 hours left uses it as it is. */
    private void assertTheTokenIsUsed(final LocalPhase local, final GuestLoginCore core) throws Exception {
        core.executeGuestLoginAuth(local.address.GUESTAUTHSERVER_ADDRESS, LocalPhase.DEVICE);
        assertEquals("You already authorized by GuestAuth server", nextResult()[2]);
    }

    @Test
    public void aNewDeviceGetsAGuestUserWhoseTokenIsUsedUntilNearItsExpiryAndThenRefreshed() throws Exception {
        final LocalPhase local = new LocalPhase();
        final GuestLoginCore core = core(local, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);

        // On a new device the first login must add a guest user.
        core.executeGuestLoginAuth(local.address.GUESTAUTHSERVER_ADDRESS, LocalPhase.DEVICE);
        final Object[] added = nextResult();
        // State 0 means a successful login.
        assertEquals(0, added[0]);
        final GuestAuth guest = (GuestAuth) added[1];
        assertTrue(guest.getMid().startsWith("t"));
        // The server's tokens last 30 days.
        assertTheTokenIsUsed(local, core);

        // The prefs file and key must be the ones GuestLoginCore reads. An expiry of 0 makes the
        // stored token look expired, so the next login refreshes it.
        local.app.getSharedPreferences("currentGuestUser", Context.MODE_PRIVATE).edit().putLong("expiresDate", 0).commit();
        core.executeGuestLoginAuth(local.address.GUESTAUTHSERVER_ADDRESS, LocalPhase.DEVICE);
        final Object[] refreshed = nextResult();
        assertEquals(0, refreshed[0]);
        // A refresh keeps the same mid and issues a different access token.
        assertEquals(guest.getMid(), ((GuestAuth) refreshed[1]).getMid());
        assertNotEquals(guest.getAccessToken(), ((GuestAuth) refreshed[1]).getAccessToken());
        // The refreshed token has a new expiry, so the next login uses it again.
        assertTheTokenIsUsed(local, core);
    }

    @Test
    public void aGuestServerThatDoesNotAnswerFailsTheLoginAfterTheTimeoutInMilliseconds() throws Exception {
        final LocalPhase local = new LocalPhase();
        // The latch holds the route's handler, so the server sends nothing until the test ends or
        // 30 s pass.
        final CountDownLatch testEnds = new CountDownLatch(1);
        StandInServer.start().route("/silent/", request -> {
            testEnds.await(30, TimeUnit.SECONDS);
            return StandInServer.Reply.status(503, "too late");
        });
        try {
            // With a 500 ms connection timeout, the login must fail long before the handler could
            // answer.
            core(local, 500).executeGuestLoginAuth(StandInServer.httpsAddress() + "/silent", LocalPhase.DEVICE);
            assertEquals(-1, nextResult()[0]);
        } finally {
            // Released in finally, so the blocked handler ends even when the assertion fails.
            testEnds.countDown();
        }
    }

    @Test
    public void storedValuesThatDoNotDecryptGiveANewGuestUser() throws Exception {
        final LocalPhase local = new LocalPhase();
        // The core cannot decrypt these plain values, so it must treat the device as having no
        // stored user.
        local.app.getSharedPreferences("currentGuestUser", Context.MODE_PRIVATE).edit()
                .putString("UUID", "0123").putString("MID", "4567").commit();
        core(local, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT)
                .executeGuestLoginAuth(local.address.GUESTAUTHSERVER_ADDRESS, LocalPhase.DEVICE);
        final Object[] added = nextResult();
        assertEquals(0, added[0]);
        assertTrue(((GuestAuth) added[1]).getMid().startsWith("t"));
    }

    @Test
    public void aGuestAuthWithoutExpiryGoesThroughAParcel() {
        final GuestAuth auth = new GuestAuth();
        auth.setMid("t1");
        final Parcel parcel = Parcel.obtain();
        // Only the mid is set, so the expiry written is null.
        auth.writeToParcel(parcel, 0);
        // Reading starts at the parcel's current position, which is at the end after writing, so
        // it is reset to 0.
        parcel.setDataPosition(0);
        final GuestAuth read = GuestAuth.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("t1", read.getMid());
        // A null expiry must come back as null.
        assertNull(read.getExpiresDate());
    }
}
