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
 * (encrypted in its SQLite table) and drops it once expired.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void storedValueComesBackFromTheDatabaseAndAnExpiredOneIsGone() throws Exception {
        final manaApp app = (manaApp) RuntimeEnvironment.getApplication();
        final CacheManager cache = app.daggerGet(CacheManager.class);

        cache.setCacheLifeTimeInterval(60);
        cache.writeLocalCachingData("score", "1234");
        cache.sync();
        cache.sync();
        assertEquals("1234", new AsyncSqlCacheManager(app).readLocalCachingData("score", String.class));

        cache.setCacheLifeTimeInterval(1);
        cache.writeLocalCachingData("score", "5678");
        cache.sync();
        cache.sync();
        Thread.sleep(1100);
        assertNull(cache.readLocalCachingData("score", String.class));
    }
}
