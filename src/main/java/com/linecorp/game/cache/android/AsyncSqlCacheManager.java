/*
 * Encrypted key-value cache on an SQLite table that defers its writes: writes go into an in-memory
 * buffer keyed by the MD5 hex of the prefixed cache name. A background thread flushes that buffer
 * about once a second as Gson JSON encrypted with AES128, stamping each row with an expiry in
 * epoch milliseconds. Reads check the buffer first, then the table, deleting a row whose expiry
 * has passed and decoding the rest. The monitor of waiting_write guards the buffer and every query
 * and write on the shared database handle, so callers and the writer never use the table at once.
 * sync() blocks on a separate monitor that the writer signals after each pass.
 */
package com.linecorp.game.cache.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.cache.Cache;
import com.linecorp.game.commons.android.shaded.google.common.cache.CacheBuilder;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.JsonSyntaxException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AsyncSqlCacheManager implements CacheManager {
    private static final String TAG = "AsyncSqlCacheManager";
    /**
     * Owns the schema: one kvstore table whose key is the hashed cache key (primary key), value
     * the encrypted JSON and value2 the expiry as a decimal string of epoch milliseconds.
     */
    static class CacheDBHelper extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "lgc-cache.db";
        public static final int DATABASE_VERSION = 2;

        public CacheDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "onCreate> ");
            String sql = MessageFormat.format("CREATE TABLE {0} ( {1} TEXT PRIMARY KEY, {2} TEXT, {3} TEXT)", TABLE_NAME,
                    KEY_COLUMN,
                    VALUE_COLUMN,
                    VALUE_COLUMN2);
            db.execSQL(sql);
        }

        /**
         * An upgrade drops the table and recreates it, so every cached row is lost rather than
         * migrated.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "onUpgrade> oldVersion:" +oldVersion+ ", newVersion:" + newVersion);
            String sql = MessageFormat.format("DROP TABLE IF EXISTS {0}", TABLE_NAME);
            db.execSQL(sql);
            onCreate(db);
        }
    }
    
    /**
     * Writer sleep in seconds; the thread multiplies it by 1000 for Thread.sleep, so passes start
     * about one second apart plus the time each flush takes.
     */
    private static final int ASYNC_WRITER_PERIOD_s = 1;
    private static final String LocalCachingDataPrefix = "LocalCacheManager";
    /**
     * The writer's encrypt call and the reader's decrypt call both pass this same value.
     */
    private static final int ENCRYPTION_SEED = 85417641;
    
    private static final String TABLE_NAME = "kvstore";
    private static final String KEY_COLUMN = "key";
    private static final String VALUE_COLUMN = "value";
    private static final String VALUE_COLUMN2 = "value2";
    private static final String PK_WHERE_CLAUSE = "key = ?";
    private static final String[] PROJECTION = { VALUE_COLUMN, VALUE_COLUMN2};
    private static final String[] EXPIRED_PROJECTION = { KEY_COLUMN, VALUE_COLUMN, VALUE_COLUMN2};
    
    /**
     * Static, so shared by every instance; the default is 60*60*24*3 = 259200 seconds. The writer
     * reads it when it stamps each row, so a change affects only rows flushed afterwards.
     */
    private static long cacheLifeTimeInterval_s = 60 * 60 * 24 * 3;

    private final Context mContext;
    /**
     * Hashed key of the LoginInfo cache name; isExpiredRecord never reports a row with this key as
     * expired.
     */
    private final String unExpiredCacheKey;
    // Map(<key>, <value>)
    private final Cache<String, Object> waiting_write = CacheBuilder.newBuilder().build();
    /**
     * Monitor for passCount and for the wait/notify between sync() and the writer.
     */
    private Object signal_safe_point = new Object();
    // Number of finished writer passes, guarded by signal_safe_point.
    private long passCount;
    /**
     * One writable handle opened in the constructor and shared with the writer thread.
     */
    private SQLiteDatabase db;
    @Nonnull
    private Gson gson = new Gson();

    /**
     * Opens (creating or upgrading) the database on the calling thread before starting the writer,
     * so db is set before the writer's first pass; the writer's loop has no exit.
     */
    AsyncSqlCacheManager(Context context) {
        LGEnsure.logParams(TAG, "new AsyncSqlCacheManager", "context", context);
        mContext = context;
        CacheDBHelper helper = new CacheDBHelper(context);
        db = helper.getWritableDatabase();
        unExpiredCacheKey = makeCacheKey("LoginInfo");

        new AsyncCacheWriterThread().start();
    }

    /**
     * Returns true only when expirationTime is non-empty, the key is not the LoginInfo key, and
     * the current time is strictly past the stored value. Example: stored 260200000 and now
     * 260200001 give timeDiff 1, so expired; at exactly 260200000 the diff is 0 and the row is
     * kept. An empty value, as for a missing row, counts as not expired. A non-numeric value makes
     * Long.parseLong throw NumberFormatException to the caller.
     */
    private boolean isExpiredRecord(String key, String expirationTime) {
        boolean isExpired = false;
        
        if (TextUtils.isEmpty(expirationTime)) {
            Log.d(TAG, "pass to check expire record.");
        } else if (this.unExpiredCacheKey.equals(key)) {
            Log.d(TAG, "skip expiration check. key:" +key);
        } else {
            long expirationTimeLong = Long.parseLong(expirationTime);
            Date currentDate = new Date(System.currentTimeMillis());
            Date expirationDate = new Date(expirationTimeLong);
            
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Log.d(TAG, "expirationDate:"+sdf.format(expirationDate));
            Log.d(TAG, "currentDate:"+sdf.format(currentDate));
           
            long timeDiff = currentDate.getTime() - expirationDate.getTime();
            if (timeDiff > 0) {
                Log.d(TAG, "need to delete this record. expirationTime is over. timeDiff:"+timeDiff);
                isExpired = true;
            }
        }
        
        return isExpired;
    }
    
    /**
     * Reads, writes and the LoginInfo key all pass through here, so a cache name always maps to
     * the same hex key.
     */
    private String makeCacheKey(String cacheName) {
        // internで固定化
        return makeMD5((LocalCachingDataPrefix + "_" + cacheName).intern());
    }

    /**
     * Each digest byte becomes two lowercase hex digits, high nibble first. The masks drop the
     * sign, so byte 0xAB (-85) gives 'a' then 'b', and byte 0x05 gives '0' then '5', keeping every
     * byte two characters wide.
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


    /**
     * Empties the buffer before deleting rows, both under the buffer lock, so the writer cannot
     * flush a buffered entry in between and bring it back. If the DELETE throws, endTransaction
     * without success rolls it back, but the buffer stays empty.
     */
    @Override
    public void clearCacheAll() {
        Log.d(TAG, "clearCacheAll.");
        synchronized (this.waiting_write) {
            try {
                waiting_write.invalidateAll();
                db.beginTransaction();
                String sql = MessageFormat.format("DELETE FROM {0}", TABLE_NAME);
                db.execSQL(sql);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.e(TAG, "Could not delete target table records. e:" + e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }
    
    /**
     * Scans every row in one transaction, collects the keys isExpiredRecord reports, then removes
     * them with a single DELETE ... IN statement. Only stored rows are checked; entries still in
     * the buffer get their expiry when flushed.
     */
    @Override
    public void clearExpiredCache() {
        Log.d(TAG, "clearExpiredCache.");
        synchronized (this.waiting_write) {
            try {
                db.beginTransaction();
                List<String> whereArgs = new ArrayList<String>();

                Cursor cursor = db.query(TABLE_NAME, EXPIRED_PROJECTION, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(cursor.getColumnIndex(KEY_COLUMN));
                        String expirationTime = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN2)); 
                        if (isExpiredRecord(key, expirationTime)) {
                            whereArgs.add(cursor.getString(cursor.getColumnIndex(KEY_COLUMN)));
                            Log.d(TAG, "expired record key:"+cursor.getString(cursor.getColumnIndex(KEY_COLUMN)) );
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                Log.d(TAG, "selected expired cache rows: "+whereArgs.size());
                
                // The guard is needed: with no keys the char array length below would be -1 and
                // throw NegativeArraySizeException.
                if (whereArgs.size() > 0) {
                    String[] whereArgsArray = whereArgs.toArray(new String[whereArgs.size()]);
                    StringBuilder whereClause = new StringBuilder();
                    whereClause.append(KEY_COLUMN).append(" IN (");
                    // Builds n-1 copies of "?," from a zero-filled char array; with three keys
                    // this gives "?,?," and the clause becomes "key IN (?,?,?)".
                    String tmp = new String(new char[whereArgsArray.length - 1]).replace("\0", "?,");
                    whereClause.append(tmp);
                    whereClause.append("?)");
                    int deleteCount = db.delete(TABLE_NAME, whereClause.toString(), whereArgsArray);
                    Log.d(TAG, "deleteCount: " + deleteCount);
                }

                // Reached even when nothing matched; an exception during the scan or delete skips
                // it, so endTransaction rolls back.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.e(TAG, "Could not get and delete target records. e:" + e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * The buffer is checked first so a value written within the last period is returned before it
     * reaches the table. That path returns the buffered object itself, and classOfT.cast throws
     * ClassCastException if it is of another type. Otherwise the row is read, deleted if expired,
     * decrypted and parsed. Returns null when there is no row, the row expired, the decrypted text
     * is empty, or the JSON does not match classOfT.
     */
    @Override
    @Nullable
    public <T> T readLocalCachingData(String cacheKey, Class<T> classOfT) {
        Log.d(TAG, "read cache with key: " + cacheKey + ", lifeTime:" + cacheLifeTimeInterval_s);
        String key = makeCacheKey(cacheKey);
        synchronized (waiting_write) {
            Object got = waiting_write.getIfPresent(key);
            if (got != null) {
                Log.d(TAG, "read through in waiting_write cache for cacheKey: " + cacheKey + ", key: " + key);
                return classOfT.cast(got);
            }

            final String[] Args = {key};

            Log.d(TAG, "read through sqlite db for cacheKey: " + cacheKey + ", key: " + key);
            Cursor cursor = db.query(TABLE_NAME, PROJECTION, PK_WHERE_CLAUSE, Args, null, null, null);

            // Defaults for a missing row: empty strings make isExpiredRecord return false and lead
            // to a null result.
            String value = "";
            String expirationTime = ""; 
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN));
                // クエリ結果から取り出す
                expirationTime = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN2)); 
            }
            cursor.close();
            
            // An expired row is deleted on read, and value is blanked after the finally block, so
            // the call returns null even when the delete fails.
            if (isExpiredRecord(key, expirationTime)) {
                // 有効期限切れのデータの場合、削除
                try {
                    db.beginTransaction();

                    int deleteCount = db.delete(TABLE_NAME, PK_WHERE_CLAUSE, Args);
                    Log.d(TAG, "deleteCount: " + deleteCount);
                    
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e(TAG, "Could not delete target records. e:" + e.toString());
                } finally {
                    db.endTransaction();
                }
                
                value = "";
                Log.d(TAG, "deleted cacheKey: " + cacheKey + ", key: " + key);
            }

            // 取得した暗号化されたデータを復号化
            String dstValue = value;
            try {
                if (TextUtils.isEmpty(value)) {
                    dstValue = "";
                } else {
                    dstValue = AES128.decrypt(mContext, ENCRYPTION_SEED, value);
                }
                Log.d(TAG, "raw data: key(" + key + "), expirationTime(" + expirationTime + ")");
            } catch (Exception e) {
                Log.e(TAG, "Could not decrypt target data. e:" + e.toString());
            }
            
            if (dstValue == null || dstValue.length() <= 0) {
                return null;
            }

            try {
                return gson.fromJson(dstValue, classOfT);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, e.getMessage(), e);
                return null;
            }

        }
    }

    /**
     * Only positive values replace the static lifetime; zero or negative keeps the current one.
     * Example: 3600 makes rows flushed afterwards expire one hour after their flush.
     */
    @Override
    public void setCacheLifeTimeInterval(long cacheLifeTimeInterval_s) {
        Log.d(TAG, "setCacheLifeTimeInterval. old:" + AsyncSqlCacheManager.cacheLifeTimeInterval_s + ", new:" + cacheLifeTimeInterval_s);
        if (cacheLifeTimeInterval_s > 0) {
            AsyncSqlCacheManager.cacheLifeTimeInterval_s =  cacheLifeTimeInterval_s;
        } else {
            Log.d(TAG, "setCacheLifeTimeInterval. skip input paramter. using old one:"+AsyncSqlCacheManager.cacheLifeTimeInterval_s);
        }
    }

    /**
     * blocking writer thread.
     * if the thread is dead, it will dead lock.
     */
    @Override
    public void sync() throws InterruptedException {
        // Waits until two passes end, so a pass that started after this call has finished. The
        // notify fires every pass, even with nothing to write, so this returns within about two
        // periods. There is no timeout.
        synchronized (this.signal_safe_point) {
            // passCount is read and waited on under the same monitor the writer increments it
            // under. The while loop re-checks the count after each wakeup, so spurious wakeups do
            // not end the wait early.
            long target = passCount + 2;
            while (passCount < target) {
                this.signal_safe_point.wait();
            }
        }
    }

    /**
     * The table is touched here only for null data, and then synchronously rather than at the next
     * flush. Once a flush has emptied the buffer, writing an equal value again is buffered anew
     * and rewrites the row, refreshing its expiry.
     */
    @Override
    public <T> void writeLocalCachingData(String cacheKey, @Nullable T data) {
        String key = makeCacheKey(cacheKey);
        synchronized (this.waiting_write) {
            Object got = waiting_write.getIfPresent(key);
            // A null data value drops the buffered entry and the stored row. Entries equal
            // to the buffered one are skipped to avoid redundant flushes.
            if (data == null) {
                waiting_write.invalidate(key);
                db.delete(TABLE_NAME, PK_WHERE_CLAUSE, new String[]{key});
            } else if (got == null || !data.equals(got)) {
                Log.d(TAG, "write cache with cacheKey: " + cacheKey + ", key:" + key + ". local db.");
                // put replaces any earlier buffered value, so only the last write for a key within
                // one period reaches the table.
                waiting_write.put(key, data);
            } else {
                Log.d(TAG, "waiting_write cache with cacheKey: " + cacheKey + ", key:" + key + ". skip same object.");
            }
        }
    }

    /**
     * Flush loop: each pass takes a snapshot of the buffer, clears it, then writes the snapshot in
     * one transaction while still holding the lock.
     */
    private class AsyncCacheWriterThread extends Thread {
        private final static String TAG = AsyncSqlCacheManager.TAG + "#AsyncWriter";
        /**
         * Separate Gson instance used only by this thread; the outer one serves readers.
         */
        private final Gson gson = new Gson();

        @Override
        public void run() {
            while (true) {
                try {
                    // Interrupting only cuts the sleep short; the pass still runs and the loop
                    // continues.
                    sleep(1000 * ASYNC_WRITER_PERIOD_s);
                } catch (InterruptedException e) {
                    // ignore.
                }

                ImmutableMap<String, Object> copied;
                synchronized (waiting_write) {
                    // Clearing right after copying leaves an empty buffer, so writes made after
                    // the lock is released wait for the next pass; during the flush, readers and
                    // writers block on this lock.
                    copied = ImmutableMap.copyOf(waiting_write.asMap());
                    waiting_write.invalidateAll();

                if (copied.size() != 0) {
                    db.beginTransaction();
                    try {
                    for (Map.Entry<String, Object> entry : copied.entrySet()) {
                        String key = entry.getKey();
                        Object data = entry.getValue();

                        if (waiting_write.getIfPresent(key) != null) {
                            Log.d(TAG, "skipping writing cache for key: " + key + " (new value appeared)");
                            continue;
                        }

                        // The object is serialized as it is now, so
                        // any changes made after it was put are included.
                        String srcText;
                        try {
                            // A serialization failure skips only this entry; because the buffer
                            // was already cleared, that value is gone unless written again.
                            srcText = gson.toJson(data);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "Could not serialize target data. e:" + e.toString());
                            continue;
                        }
                        Log.i(TAG, "value key:(" + key + ")");
                        
                        // 保存する際に暗号化
                        String encryptedText = srcText;
                        try {
                            if (TextUtils.isEmpty(srcText)) {
                                encryptedText = "";
                            } else {
                                encryptedText = AES128.encrypt(mContext, ENCRYPTION_SEED, srcText);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Could not encrypt target data. e:" + e.toString());
                        }

                        // 挿入
                        ContentValues initialValues = new ContentValues();
                        initialValues.put(KEY_COLUMN, key);
                        initialValues.put(VALUE_COLUMN, encryptedText);
                        
                        // 有効期限付きであることを保存
                        // 有効期限の切れたものを排除するためにcurrentTimeにcacheLifeTimeIntervalの有効期限分を加算し登録
                        Date currentDate = new Date(System.currentTimeMillis());
                        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        Log.d(TAG, "writing cache for key: " + key + ", with current date: " +sdf.format(currentDate));
                        Log.d(TAG, "expiration date: " +sdf.format(new Date(currentDate.getTime() + (cacheLifeTimeInterval_s * 1000))));
                        // Expiry is flush time plus the lifetime in milliseconds: flushing at
                        // 1000000 ms with the default 259200 s stores "260200000". Because the
                        // stamp is taken at flush time, a row can expire up to about one period
                        // later than its write time plus the lifetime.
                        initialValues.put(VALUE_COLUMN2, String.valueOf(currentDate.getTime() + (cacheLifeTimeInterval_s * 1000)));
                        try {
                            // REPLACE on the primary key overwrites an existing row, so rewriting
                            // a key refreshes both value and expiry. A full disk drops only this
                            // entry and the loop goes on.
                            db.insertWithOnConflict(TABLE_NAME, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
                            
                        } catch (SQLiteFullException e) {
                            Log.i(TAG, "SQLiteFullException:" + e.toString());
                        }
                    }
                    db.setTransactionSuccessful();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Could not write cache rows. e:" + e.toString());
                        waiting_write.putAll(copied);
                    } finally {
                    db.endTransaction();
                    }
                }
                }
                // This runs after every pass and wakes every waiting sync() caller.
                synchronized (signal_safe_point) {
                    passCount++;
                    signal_safe_point.notifyAll();
                }
            }

        }
    }
}
