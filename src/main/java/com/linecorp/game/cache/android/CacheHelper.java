/*
 * Facade over a CacheManager that also owns a cached thread pool. callFunction wraps the producing
 * Callable in another Callable that submits it to the pool and returns its Future. It then hands
 * that wrapper, the key, the timeout, the type and a decision callback to Async.req. The decision
 * callback schedules the user callback on the same pool and accepts only non-null values. The
 * other methods delegate straight to the manager, and dispose shuts the pool down.
 */
package com.linecorp.game.cache.android;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.Async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CacheHelper {

    /**
     * アプリケーション側の処理終了後にキャッシュ書き込みなどの処理を実行させる
     */
    public interface CacheHelperCallback<V> {
        void call(@Nullable V e);
    }

    @Nonnull
    private final static String TAG = CacheHelper.class.getName();
    /**
     * Grows threads on demand and reuses idle ones; shared by the producer tasks, the callback
     * tasks and Async.
     */
    private final ExecutorService ex = LGEnsure.assertNotNull(Executors.newCachedThreadPool());
    
    private CacheManager cacheManager;
    /**
     * Value passed to Async when the one-argument constructor is used.
     */
    private long timeout = 3000;

    /**
     * コンストラクタ.
     */
    public CacheHelper(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * コンストラクタ.
     * @param timeout     キャッシュ判定有効時間.
     */
    public CacheHelper(CacheManager cacheManager, long timeout) {
        this.cacheManager = cacheManager;
        this.timeout      = timeout;
    }

    /**
     * 関数のキャッシュを利用して実行.
     * @param key  キャッシュ用キー.
     * @param make_value 問題の関数.
     * @param clbk callback.
     * @return 任意の値.
     */
    @CheckForNull
    public <V> V callFunction(String key, Class<V> type, final Callable<V> make_value, final CacheHelperCallback<V> clbk) {
        Callable<Future<V>> ret = new Callable<Future<V>>() {
            @Override
            public Future<V> call() throws Exception {
                return ex.submit(make_value);
            }
        };

        return new Async(this.cacheManager, this.ex, this.timeout).req(ret
                , key, new CacheDecisionCallback<V>() {
            @Override
            public boolean recv(final V value) {
                // clbk runs on a pool thread, so recv returns without waiting for it, and clbk is
                // called for null values too.
                ex.submit(new Runnable() {
                    @Override
                    public void run() {
                        clbk.call(value);
                    }
                });
                return (value != null);
            }
        }, type,null, null);
    }

    public void clearCacheAll() {
        this.cacheManager.clearCacheAll();
    }

    public void clearExpiredCache() {
        this.cacheManager.clearExpiredCache();
    }

    public void dispose() {
        // After shutdown the pool rejects new tasks, so a later submit from callFunction throws
        // RejectedExecutionException.
        ex.shutdown();
    }

    /**
     * 既存のキャッシュを得る.
     * @param key キャッシュ用キー.
     * @return 任意の値.
     */
    public <V> V getData(String key, Class<V> type) {
        return this.cacheManager.readLocalCachingData(key, type);
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setCacheLifeTimeInterval(long cacheLifeTimeInterval_s) {
        this.cacheManager.setCacheLifeTimeInterval(cacheLifeTimeInterval_s);
    }

    /**
     * 任意のオブジェクトをキャッシュする.
     * @param key キャッシュ用キー.
     * @param value 任意の値.
     */
    public void setData(String key, Object value) {
        this.cacheManager.writeLocalCachingData(key, value);
    }

}
