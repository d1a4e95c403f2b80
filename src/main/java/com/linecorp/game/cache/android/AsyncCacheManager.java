/*
 * Caches objects as JSON in a private SharedPreferences file, with an in-memory layer in front and
 * a background thread that batches disk writes. writeLocalCachingData puts each value into memory
 * and into the waiting_write queue. Every 5 seconds the writer thread takes and empties the queue,
 * stores each value as JSON, then bumps passCount and wakes callers blocked in sync(). Reads try
 * memory first, then parse the stored JSON and put the result back in memory. Keys are prefixed
 * and MD5-hashed, and the interned hash is used as a lock so reads and writes of one key take
 * turns.
 */
package com.linecorp.game.cache.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.cache.Cache;
import com.linecorp.game.commons.android.shaded.google.common.cache.CacheBuilder;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.JsonNull;
import com.linecorp.game.commons.android.shaded.google.gson.JsonSyntaxException;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AsyncCacheManager implements CacheManager {

    // in-mem cache clear period (sec)
    private static final int IN_MEMORY_CACHE_EXPIRE_DELAY_s = 60;
    // async cache file writing period
    private static final int ASYNC_WRITER_PERIOD_s = 5;

    /**
     * An entry drops after 60 s without a read or write; the next read then falls back to
     * SharedPreferences.
     */
    private final Cache<String, Object> inmem_cache = CacheBuilder.newBuilder().expireAfterAccess(IN_MEMORY_CACHE_EXPIRE_DELAY_s, TimeUnit.SECONDS).build();
    /**
     * Holds the newest pending value per key; a second put for the same key replaces the first, so
     * only the latest one is written.
     */
    private final Cache<String, Object> waiting_write = CacheBuilder.newBuilder().build();

    /**
     * Monitor shared by the writer and sync() for passCount and the wait/notify handshake.
     */
    private Object signal_safe_point = new Object();
    // Number of finished writer passes, guarded by signal_safe_point.
    private long passCount;

    private class AsyncCacheWriterThread extends Thread {

        private final static String TAG = "AsyncCacheManager#AsyncWriter";

        private final Gson gson = new Gson();

        @Override
        public void run() {

            while (true) {

                try {

                    // An interrupt only cuts the sleep short; the loop has no exit condition.
                    sleep(ASYNC_WRITER_PERIOD_s * 1000);
                } catch (final InterruptedException ex) {

                    // do nothing.
                }

                final Map<String, Object> work;
                synchronized (waiting_write) {

                    // The copy and the clear happen under the same lock a writer takes, so each
                    // queued value lands either in this batch or in the next, never between the
                    // two.
                    work = ImmutableMap.copyOf(waiting_write.asMap());
                    waiting_write.invalidateAll();
                }

                for (final Map.Entry<String, Object> entry : work.entrySet()) {

                    final String key = entry.getKey();
                    final Object value = entry.getValue();

                    // A newer value queued after the snapshot is skipped here and written on the
                    // next pass.
                    if (waiting_write.getIfPresent(key) != null) {

                        Log.d(TAG, "skipping writing cache for key: " + key + " (new value appeared)");
                        continue;
                    }

                    Log.d(TAG, "writing cache for key: " + key);

                    // A stored null is kept as JsonNull, which Gson writes as the text null and
                    // which reads back as null.
                    final String json = gson.toJson(value);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(key, json);
                    // apply_method is null when the reflective lookup failed; commit is then used
                    // instead.
                    if (Build.VERSION.SDK_INT >= 9 && apply_method != null)
                        try {

                            apply_method.invoke(editor);
                        } catch (final Exception ex) {

                            Log.e(TAG, "failed to use #apply on SharedPreferences.Editor object.", ex);

                            // fallback
                            editor.commit();
                        }
                    else {

                        editor.commit();
                    }
                }
                // Wakes every thread blocked in sync() after each pass, even when nothing was
                // written.
                synchronized (signal_safe_point) {

                    passCount++;
                    signal_safe_point.notifyAll();
                }
            }
        }
    }

    private final static String LocalCachingDataPrefix = "LocalCacheManager";
    private final static String TAG = "AsyncCacheManager";
    private SharedPreferences prefs;

    @Nullable
    private static Method apply_method;

    AsyncCacheManager(final Context context) {

        LGEnsure.logParams(TAG, "new AsyncCacheManager", "context", context);
        // Every key lives in one private preferences file named by the prefix.
        prefs = LGEnsure.assertNotNull(context.getSharedPreferences(LocalCachingDataPrefix, Context.MODE_PRIVATE));
        new AsyncCacheWriterThread().start();

        try {

            apply_method = getApplyMethod();
        } catch (final Exception ex) {

            Log.d(TAG, "failed to get the SharedPreferences.Editor#apply method.");
        }
    }

    /**
     * For example, key "user" becomes the hex MD5 of "LocalCacheManager_user". Interning makes
     * equal keys share one String object, so synchronized(cacheKey) uses the same monitor for
     * them.
     */
    private String makeCacheKey(final String key) {

        return makeMD5(LocalCachingDataPrefix + "_" + key).intern();
    }

    private String makeMD5(final String input) {

        final StringBuffer buff = new StringBuffer();
        try {

            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            digest.update(input.getBytes());

            final byte[] plain = digest.digest();

            for (int i = 0; i < plain.length; i++) {

                // Each byte becomes two lowercase hex digits, high nibble first; 0x0a gives "0a",
                // keeping the leading zero.
                int value = (plain[i] & 0xf0) >> 4;
                String hex = Integer.toString(value, 16);
                buff.append(hex);

                value = plain[i] & 0x0f;
                hex = Integer.toString(value, 16);
                buff.append(hex);
            }
        } catch (final NoSuchAlgorithmException e) {

            Log.e(TAG, "Fail MD5", e);
        }
        return buff.toString();
    }

    @Override
    public void clearCacheAll() {

        Log.d(TAG, "clearCacheAll.");
        // Only the preferences file is cleared; the in-memory cache and the pending queue stay as
        // they are.
        synchronized (prefs) {

            final SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void clearExpiredCache() {

        Log.d(TAG, "clearExpiredCache(do nothing).");
        synchronized (prefs) {

            // TODO implement
        }
    }

    private static long cacheLifeTimeInterval_s = 60 * 30; // 30 min

    /**
     * Looks up SharedPreferences.Editor#apply by reflection (available from API level 9).
     */
    public Method getApplyMethod() throws ClassNotFoundException, SecurityException, NoSuchMethodException {

        final Class<?> clazz = Class.forName("android.content.SharedPreferences$Editor");
        // getMethod throws NoSuchMethodException where apply does not exist; the constructor
        // catches it and leaves apply_method unset.
        return clazz.getMethod("apply");
    }

    @Nonnull
    private Gson gson = new Gson();

    @Nullable
    @Override
    public <T> T readLocalCachingData(final String key, final Class<T> clz) {

        final String cacheKey = makeCacheKey(key);
        synchronized (cacheKey) {

            T result = null;
            final Object pool = inmem_cache.getIfPresent(cacheKey);
            if (pool != null) {

                Log.d(TAG, "read through in memory cache for key: " + cacheKey);
                // JsonNull marks a stored null, returned without touching the preferences file.
                // clz.cast throws if the cached object has another type.
                result = pool == JsonNull.INSTANCE ? null : clz.cast(pool);
            } else {

                Log.d(TAG, "read through shared preferences for key: " + cacheKey);
                // A missing key yields "", which skips parsing and leaves the result null.
                final String data = prefs.getString(cacheKey, "");
                Log.d(TAG, "raw data:(key=>" + cacheKey + "): " + data);
                if (data != null && data.length() > 0) {

                    try {

                        result = gson.fromJson(data, clz);
                    } catch (final JsonSyntaxException ex) {

                        Log.e(TAG, ex.getMessage(), ex);
                    }
                }
                // Null results are not cached, so a later read goes to the preferences file again.
                if (result != null) {

                    inmem_cache.put(cacheKey, result);
                }
            }
            return result;
        }
    }

    @Override
    public void setCacheLifeTimeInterval(final long sec) {

        Log.d(TAG, "setCacheLifeTimeInterval(do nothing) : " + sec);

        cacheLifeTimeInterval_s = sec;
    }

    /**
     * Blocks until the writer finishes two passes, so a pass that started after this call has
     * finished.
     */
    @Override
    public void sync() throws InterruptedException {

        synchronized (signal_safe_point) {

            // For example, at passCount 7 the call returns once the count reaches 9, roughly two
            // writer periods later.
            final long target = passCount + 2;
            // The loop also absorbs spurious wakeups.
            while (passCount < target) {

                signal_safe_point.wait();
            }
        }
    }

    @Override
    public <T> void writeLocalCachingData(final String key, @Nullable final T obj) {

        final String cacheKey = makeCacheKey(key);
        synchronized (cacheKey) {

            final Object pool = inmem_cache.getIfPresent(cacheKey);
            // A null is stored as JsonNull because the cache does not accept null values.
            final Object value = obj == null ? JsonNull.INSTANCE : obj;
            // A value equal to the one cached in memory is not queued again, so writing the same
            // value twice within the expiry time causes only one disk write.
            if (pool == null || !(value.equals(pool))) {

                inmem_cache.put(cacheKey, value);
                synchronized (waiting_write) {

                    waiting_write.put(cacheKey, value);
                }
            }
        }
    }
}
