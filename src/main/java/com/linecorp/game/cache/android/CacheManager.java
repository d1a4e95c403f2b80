/*
 * Contract shared by the SQLite and SharedPreferences caches: typed reads and writes by string
 * key, clearing, a lifetime in seconds, and a blocking sync.
 */
package com.linecorp.game.cache.android;

import javax.annotation.Nullable;

public interface CacheManager {

    /**
     * すべてのキャッシュを削除.
     */
    public void clearCacheAll();

    /**
     * 有効期限切れのキャッシュを削除.
     */     
    public void clearExpiredCache();

    public <T> T readLocalCachingData(String cacheKey, Class<T> classOfT);

    /**
     * キャッシュの個々の有効期限を設定
     * @param cacheLifeTimeInterval_s キャッシュの有効期限(秒)
     */
    public void setCacheLifeTimeInterval(long cacheLifeTimeInterval_s);

    /**
     * blocking synchronous writing.
     */
    public void sync() throws InterruptedException;

    /**
     * Null data deletes the entry in AsyncSqlCacheManager, while SafeCacheManager stores the JSON
     * text "null".
     */
    public <T> void writeLocalCachingData(String cacheKey, @Nullable T data);
}
