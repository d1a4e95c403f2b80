/*
 * CacheManager backed by a private SharedPreferences file. It stores Gson JSON under the same MD5
 * hex keys as the SQLite cache, with no encryption, no expiry and no write buffer. Writes go
 * through Editor.apply, looked up by reflection in the constructor, and fall back to commit when
 * that lookup failed, the SDK is older than Gingerbread, or the call throws. Because nothing is
 * buffered, sync() has nothing to wait for.
 */
package com.linecorp.game.cache.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.JsonSyntaxException;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SafeCacheManager implements CacheManager {

    private static final String TAG = LGEnsure.assertNotNull(SafeCacheManager.class.getName());

    private static final String LocalCachingDataPrefix = "LocalCacheManager";
    private static long cacheLifeTimeInterval_s = 60L * 30L;

    private SharedPreferences prefs;
    /**
     * Null when the reflective lookup failed; every write then uses commit.
     */
    private @Nullable Method apply_method;
    @Nonnull
    private Gson gson = new Gson();

    /**
     * A failed lookup is only logged, so construction succeeds on any SDK level.
     */
    SafeCacheManager(Context context) {
        this.prefs = LGEnsure.assertNotNull(context.getSharedPreferences(LocalCachingDataPrefix, Context.MODE_PRIVATE));
        try {
            this.apply_method = this.getApplyMethod();
        } catch (Exception e) {
            Log.d(TAG, "failed to get the SharedPreferences.Editor#apply method.");
        }
    }

    /**
     * Same prefix and hashing as AsyncSqlCacheManager, so a cache name yields the same key in both
     * managers.
     */
    private String makeCacheKey(String cacheName) {
        return makeMD5(LocalCachingDataPrefix + "_" + cacheName);
    }

    /**
     * Each digest byte becomes two lowercase hex digits, high nibble first; byte 0xAB (-85) gives
     * 'a' then 'b'.
     */
    private String makeMD5(String key) {
        StringBuffer encryptVal = new StringBuffer();
        try {
            MessageDigest msg = MessageDigest.getInstance("MD5");
            byte[] digest = msg.digest(key.getBytes());
            for (int i = 0; i < digest.length; i++) {
                encryptVal.append(Integer.toString((digest[i] & 0xf0) >> 4, 16));
                encryptVal.append(Integer.toString(digest[i] & 0x0f, 16));
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Fail MD5", e);
        }

        return encryptVal.toString();
    }

    @Override
    public void clearCacheAll() {
        Log.d(TAG, "clearCacheAll.");
        // Clears every key in the file and writes the change synchronously with commit.
        synchronized (this.prefs) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    @Override
    public void clearExpiredCache() {
        Log.d(TAG, "clearExpiredCache(do nothing).");
        synchronized (this.prefs) {
        }
    }

    /**
     * Return the SharedPreferences.Editor#apply method.
     * Expect an exception raised before Gingerbread (API 9) and
     * no exception on later version.
     * 
     * @return The method object
     * @throws ClassNotFoundException
     * @throws SecurityException
     * @throws NoSuchMethodException
     */
    public Method getApplyMethod() throws ClassNotFoundException,
            SecurityException, NoSuchMethodException {
        // Throws on platforms without apply, which the constructor catches; on later versions it
        // returns the method object.
        Class classObj = Class.forName("android.content.SharedPreferences$Editor");
        return classObj.getMethod("apply");
    }

    @Override
    @Nullable
    public <T> T readLocalCachingData(String cacheKey, Class<T> classOfT) {
        String key = makeCacheKey(cacheKey);
        // A missing key reads as the empty-string default, which leads to a null result;
        // unparsable JSON also yields null.
        String val = prefs.getString(key, "");
        Log.d(TAG, "readLocalCachingData : " + key);
        if (val == null || val.length() <= 0) {
            return null;
        }

        try {
            return gson.fromJson(val, classOfT);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void setCacheLifeTimeInterval(long lifeTimeInterval_s) {
        Log.d(TAG, "setCacheLifeTimeInterval(do nothing) : " + lifeTimeInterval_s);
        cacheLifeTimeInterval_s = lifeTimeInterval_s;
    }

    @Override
    public void sync() throws InterruptedException {}

    @Override
    public <T> void writeLocalCachingData(String cacheKey, @Nullable T data) {
        String key = makeCacheKey(cacheKey);
        // Gson turns null data into the text "null", which is stored and reads back as null rather
        // than removing the key.
        String val = gson.toJson(data);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);

        // apply is used only when both the SDK check and the lookup succeeded; any failure while
        // invoking it falls back to a synchronous commit of the same editor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                this.apply_method != null) {
            // use the applied
            try  {
                apply_method.invoke(editor);
            } catch (Exception e) {
                Log.e(TAG, "failed to use #apply on SharedPreferences.Editor object.", e);
                editor.commit();
            }
        }
        else {
            editor.commit();
        }
    }

}
