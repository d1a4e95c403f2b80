package com.linecorp.game.cache.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.linecorp.LGOPSEA.manaApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cache job: the application's object graph gives the CacheManager, which keeps a value
 * (encrypted in its SQLite table) and drops it once expired, and only then.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private final manaApp app = (manaApp) RuntimeEnvironment.getApplication();
    private final CacheManager cache = app.daggerGet(CacheManager.class);

    /** What the SQLite table holds for the key once the writer has run. */
    private String written(final String key) throws Exception {
        cache.sync();
        cache.sync();
        return new AsyncSqlCacheManager(app).readLocalCachingData(key, String.class);
    }

    @Test
    public void storedValueComesBackFromTheDatabaseAndAnExpiredOneIsGone() throws Exception {
        cache.setCacheLifeTimeInterval(60);
        cache.writeLocalCachingData("score", "1234");
        assertEquals("1234", written("score"));

        cache.setCacheLifeTimeInterval(1);
        cache.writeLocalCachingData("score", "5678");
        cache.sync();
        cache.sync();
        Thread.sleep(1100);
        assertNull(cache.readLocalCachingData("score", String.class));
    }

    @Test
    public void clearingTheExpiredCacheKeepsAValueJustWritten() throws Exception {
        cache.setCacheLifeTimeInterval(60);
        cache.writeLocalCachingData("ranking", "t1:300");
        cache.clearExpiredCache();
        assertEquals("t1:300", written("ranking"));
    }

    @Test
    public void writingNullDropsTheStoredValue() throws Exception {
        cache.setCacheLifeTimeInterval(60);
        cache.writeLocalCachingData("profile", "u1");
        assertEquals("u1", written("profile"));

        cache.writeLocalCachingData("profile", null);
        assertNull(cache.readLocalCachingData("profile", String.class));
        assertNull(written("profile"));
    }
}
