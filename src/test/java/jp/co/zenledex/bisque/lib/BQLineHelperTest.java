/*
 * Builds mana, sets the phase, and makes the engine's first BQLineHelper.initialize call, then
 * checks the LGCore it creates. The first test checks that initialize completes without the engine
 * being told to exit or restart. It also checks the core info JSON that getLGCoreInfo returns. The
 * second test writes its own LGConfig.properties to external storage, to check how the core reads
 * lines whose values contain or lack text after an equals sign.
 */
package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.linecorp.LGOPSEA.mana;
import com.linecorp.lgcore.LGCore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Engine;
import stubs.start.PlatformPermissions;
import stubs.start.Start;

/**
 * The engine's first call into the LINE game SDK, made as the engine makes it once mana runs.
 */
@RunWith(RobolectricTestRunner.class)
public class BQLineHelperTest {

    @Test
    public void initializeBuildsTheCoreAndItsPreconditionsHold() throws Exception {
        PlatformPermissions.declare(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(mana.class).setup();
        Start.phase("LOCAL", "key");
        // Takes the calls made while mana starts, so the loop below sees only those caused by
        // initialize.
        Engine.take();

        BQLineHelper.initialize("LGOPSEA", "key", "12345");
        // initialize finishes its work on the main looper, so it must be idled before the core
        // exists.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BQLineHelper.isInitialize());
        assertNotNull(LGCore.getInstance());
        // Any exit or restart call fails the test, with that call as the message.
        for (String call : Engine.take()) {
            assertFalse(call, call.startsWith("BQLineHelper.nativeonGameExit") || call.startsWith("BQLineHelper.nativeonGameRestart"));
        }
        // getLGCoreInfo is reached by reflection and returns a JSON string, parsed here to read
        // single fields.
        JSONObject info = new JSONObject((String) ReflectionHelpers.callStaticMethod(BQLineHelper.class, "getLGCoreInfo"));
        assertEquals("LGOPSEA", info.getString("appId"));
        assertEquals("LOCAL", info.getString("phase"));
        assertEquals("1400000001", info.getString("channelId"));
    }

    @Test
    public void configLinesSplitAtTheFirstEqualsSignAndMayBeEmpty() throws Exception {
        // Cleared so that initialize creates a new helper instead of returning early on an
        // existing one.
        ReflectionHelpers.setStaticField(BQLineHelper.class, "self", null);
        LGCore.setRestart(true);
        PlatformPermissions.declare(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(mana.class).setup();
        Start.phase("LOCAL", "abc=");
        // Each line must split at its first equals sign only: config.key=abc= gives the key
        // config.key the value abc=, matching the key passed to initialize, and whitelist= gives
        // an empty value.
        Files.write(new File(Environment.getExternalStorageDirectory(), "linegame/LGConfig.properties").toPath(),
                "appId=LGOPSEA\nconfig.key=abc=\nwhitelist=\nphase=LOCAL\nlog.level=HIGH\n".getBytes(StandardCharsets.UTF_8));

        BQLineHelper.initialize("LGOPSEA", "abc=", "12345");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("LOCAL", LGCore.getInstance().getsPhase());
        // log.level is read from the written file, so HIGH here shows the whole file was parsed
        // past the empty whitelist line.
        assertEquals("HIGH", LGCore.getInstance().getLogLevel());
    }
}
