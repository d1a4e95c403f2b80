/*
 * Runs GrowthyManager against a local server that keeps the request bodies it receives per path in
 * GrowthyRoutes. Uploads happen off the test thread, so each test waits with Eventually until a
 * body containing its event shows up, then inspects the latest body for that path. The offline
 * test sets offline mode back to false at its end, so a later test that sends online is not
 * affected.
 */
package com.linecorp.common.android.growthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Eventually;
import stubs.server.GrowthyRoutes;
import stubs.server.StandInServer;

/**
 * Growthy's jobs, set up from growthy.properties: online, a tracked event reaches the collector
 * when flushed; offline, events are stored under the app's files and sent in bulk on flush, and
 * stored data past its days is dropped instead.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthyManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; every test sends to it.
        StandInServer.start();
    }

    /**
     * Builds the manager for the test application with a fixed user id and the LINE_LOGIN type.
     */
    private static GrowthyManager manager() {
        final Application app = RuntimeEnvironment.getApplication();
        return GrowthyManager.getInstance(app, "u0001local", GrowthyManager.LoginType.LINE_LOGIN);
    }

    /**
     * True when any recorded body for the path contains the text; bodies are matched as plain
     * text.
     */
    private static boolean has(final String path, final String text) {
        for (final String body : GrowthyRoutes.bodies(path)) {
            if (body.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onlineEventReachesTheCollectorOnFlush() throws Exception {
        final GrowthyManager growthy = manager();
        growthy.setOfflineMode(false);
        growthy.start();
        // The params JSON is sent as given, so the event's params.stage reads back as 3 from the
        // first element of the uploaded array.
        growthy.trackCustomEvent("stage_clear", "{\"stage\":3}");
        growthy.flushCustomEvents();
        Eventually.until("the event", () -> has("/v2/event", "stage_clear"));
        final String body = GrowthyRoutes.bodies("/v2/event").get(GrowthyRoutes.bodies("/v2/event").size() - 1);
        assertEquals(3, new org.json.JSONArray(body).getJSONObject(0).getJSONObject("params").getInt("stage"));
    }

    @Test
    public void offlineEventsAreStoredThenSentInBulkAndExpiredOnesDropped() throws Exception {
        final GrowthyManager growthy = manager();
        growthy.setOfflineMode(true);
        final Application app = RuntimeEnvironment.getApplication();
        // 8 days is 691,200,000 ms before now, an age the test expects storage to drop rather than
        // send.
        final long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        // The expired entry is written straight to storage under the same "event" index that
        // tracked events use.
        new GrowthyStorage(app).save(new GrowthySerializer("LGOPSEA").serialize(
                new GrowthyOfflineIndex("event", new JSONObject().put("eventName", "too_old"))), eightDaysAgo);

        growthy.trackCustomEvent("offline_stage", "{}");
        growthy.flushAllEvents();
        Eventually.until("the bulk upload", () -> has("/offline/bulk", "offline_stage"));
        final List<String> bulk = GrowthyRoutes.bodies("/offline/bulk");
        // Bulk bodies are tab-separated lines starting with the index name, here "event".
        assertTrue(bulk.get(bulk.size() - 1).startsWith("event\t"));
        assertTrue(!has("/offline/bulk", "too_old"));
        // Offline mode is set back so later tests send online.
        growthy.setOfflineMode(false);
    }

    @Test
    public void uuidStoredOverALongerFileIsReadBackAtTheNextStart() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A 256-byte file is written first at the shared keychain path, so the UUID is stored over
        // a longer existing file.
        final File stored = new File(Environment.getExternalStorageDirectory()
                + "/ZW4U99SQQ3.com.linecorp.trident.shared", "com.linecorp.trident.keychain");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), new byte[256]);
        // The UUID is cached in a static field; clearing it by reflection forces get to go to
        // storage, and the old value is put back in finally.
        final Field cached = UUIDManager.class.getDeclaredField("mUUID");
        cached.setAccessible(true);
        final Object before = cached.get(null);
        try {
            cached.set(null, null);
            final String made = UUIDManager.get(app);
            assertNotNull(made);
            // Clearing the cache again makes the second get read the file, which must give back
            // the same UUID despite the longer file underneath.
            cached.set(null, null);
            assertEquals(made, UUIDManager.get(app));
        } finally {
            cached.set(null, before);
        }
    }
}
