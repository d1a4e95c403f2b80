package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.LGOPSEA.mana;
import com.linecorp.lgcore.LGCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Engine;
import stubs.start.PlatformPermissions;

/**
 * The engine's first call into the LINE game SDK, made as the engine makes it once mana runs.
 */
@RunWith(RobolectricTestRunner.class)
public class BQLineHelperTest {

    @Test
    public void initializeBuildsTheCoreAndItsPreconditionsHold() throws Exception {
        PlatformPermissions.declare(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(mana.class).setup();
        Engine.take();

        BQLineHelper.initialize("LGOPSEA", "key", "12345");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BQLineHelper.isInitialize());
        assertNotNull(LGCore.getInstance());
        for (String call : Engine.take()) {
            assertFalse(call, call.startsWith("BQLineHelper.nativeonGameExit"));
        }
        JSONObject info = new JSONObject((String) ReflectionHelpers.callStaticMethod(BQLineHelper.class, "getLGCoreInfo"));
        assertEquals("LGOPSEA", info.getString("appId"));
        assertEquals("REAL", info.getString("phase"));
    }
}
