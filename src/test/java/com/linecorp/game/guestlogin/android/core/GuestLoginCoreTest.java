package com.linecorp.game.guestlogin.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.linecorp.game.authadapter.android.core.LocalPhase;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Guest login against the stand-in guest auth server: a new device gets a guest user, and a token
 * near its expiry is refreshed for the same user.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginCoreTest {

    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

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

    @Test
    public void aNewDeviceGetsAGuestUserWhoseTokenIsRefreshed() throws Exception {
        final LocalPhase local = new LocalPhase();
        GuestLoginCore.createInstance(local.app, local.appId, local.address.GUESTAUTHSERVER_ADDRESS, 10, "NONE");
        final GuestLoginCore core = GuestLoginCore.getInstance();
        core.setGuestLoginAuthListenerInstance((state, message, auth) -> results.add(new Object[] {state, auth}));

        core.executeGuestLoginAuth(local.address.GUESTAUTHSERVER_ADDRESS, LocalPhase.DEVICE);
        final Object[] added = nextResult();
        assertEquals(0, added[0]);
        final GuestAuth guest = (GuestAuth) added[1];
        assertTrue(guest.getMid().startsWith("t"));

        local.app.getSharedPreferences("currentGuestUser", Context.MODE_PRIVATE).edit().putLong("expiresDate", 0).commit();
        core.executeGuestLoginAuth(local.address.GUESTAUTHSERVER_ADDRESS, LocalPhase.DEVICE);
        final Object[] refreshed = nextResult();
        assertEquals(0, refreshed[0]);
        assertEquals(guest.getMid(), ((GuestAuth) refreshed[1]).getMid());
        assertNotEquals(guest.getAccessToken(), ((GuestAuth) refreshed[1]).getAccessToken());
    }
}
