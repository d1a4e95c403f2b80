/*
 * Gives the process one device identifier, cached in a static field after its first lookup. The
 * first get() call tries to read the id from an AES256-encrypted JSON file on external storage. If
 * that read finds nothing, it generates a new id and writes it to the same file under a file lock.
 * If the write fails, the cache stays null and the next get() call starts the whole process again.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.os.Environment;

import com.linecorp.game.commons.android.AES256;
import com.linecorp.common.android.growthy.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A class that manages UUID
 */
class UUIDManager {
    private static final String TAG = UUIDManager.class.getName();
    /**
     * The file lives at the external storage root, then FNAME_SD_SUBDIR, then this name; reads and
     * writes both build that path.
     */
    private static final String FNAME = "com.linecorp.trident.keychain";
    private static final String FNAME_SD_SUBDIR = "/ZW4U99SQQ3.com.linecorp.trident.shared";
    /**
     * JSON key that holds the id inside the decrypted file contents.
     */
    private static final String UUID_KEY = "com.linecorp.trident.uuid";
    /**
     * The write loop tries the lock up to 5 times and sleeps 100 ms after each failure, so a lock
     * held throughout costs about 500 ms.
     */
    private static final int MAX_RETRY_TIMES = 5;
    private static final int SLEEP_TIME_MILLISECONDS = 100;

    /**
     * Stays null until a load or store succeeds, and is set back to null when a store fails.
     */
    private static String mUUID = null;
    private static final Object sInstanceLock = new Object();

    private UUIDManager() {}

    /**
     * Get UUID
     * @param context context
     * @return UUID
     */
    public static String get(Context context) {
        // init also synchronizes on the class, so a call through get() holds sInstanceLock and
        // then the class monitor.
        synchronized (sInstanceLock)
        {
            if (mUUID == null) {
                return init(context);
            }
            return mUUID;
        }
    }

    /**
     * Get UUID save path
     * @return path
     */
    private static String getSharedKeyChainPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + FNAME_SD_SUBDIR;
    }

    /**
     * return cached UUID if it exists.
     * if it doesn't exist, reload or create.
     * @param context Context
     * @return UUID
     */
    private static synchronized String init(Context context) {
        if (mUUID != null) {
            return mUUID;
        }

        mUUID = loadFromSharedKeyChain();
        Log.d(TAG, "loadFromSharedKeyChain uuid:" + mUUID);

        if (mUUID == null) {
            mUUID = makeAndSave();
        }

        return mUUID;
    }

    /**
     * get UUID from keychain
     * @return UUID
     */
    private static String loadFromSharedKeyChain(){
        File file = new File(getSharedKeyChainPath(), FNAME);
        if(!file.exists()){
            return null;
        }

        String outputJsonStr;
        long fileSize = file.length();

        // The whole file is read into one buffer sized by its length cast to int.
        byte[] fileContent = new byte[(int) fileSize];
        RandomAccessFile rfile = null;
        try {
            rfile = new RandomAccessFile(file, "r");
            rfile.readFully(fileContent);

            // A null result skips parsing and returns null, which makes init generate and store a
            // fresh id.
            byte[] decrypted = AES256.getInstance().decrypt(fileContent);

            if (decrypted != null) {
                outputJsonStr = new String(decrypted);
                JSONObject jobj = (JSONObject) new JSONTokener(outputJsonStr).nextValue();
                // If the key is missing, getString throws JSONException, which is logged below,
                // and the method returns null.
                String uuid = jobj.getString(UUID_KEY);

                return uuid;
            }

        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse json data. " + e);
        } catch (IOException e) {
            Log.e(TAG, "Failed to read file. " + e);
        } finally {
            try {
                if (rfile != null)
                    rfile.close();
            } catch (IOException e) {
                // Ignoring.
            }
        }
        return null;
    }

    /**
     * make and save UUID
     * @return UUID
     */
    private static String makeAndSave() {
        String uuid;
        // Called from init, mUUID is still null here, so a 36-character random UUID is made and
        // its 4 dashes are removed, leaving 32 hex characters.
        if (mUUID == null) {
            uuid = UUID.randomUUID().toString();
            uuid = uuid.replaceAll("-", "");
        }
        else {
            uuid = mUUID;
        }

        Log.d(TAG, "makeAndSave uuid:" + uuid);

        if (storeUUIDToSharedKeyChain(uuid) == false) {
            // Clearing both values makes get() return null this time and retry the load and store
            // on its next call.
            uuid = mUUID = null;
        }

        return uuid;
    }

    /**
     * store UUID
     * @param uuid UUID
     * @return success or failure
     */
    private static boolean storeUUIDToSharedKeyChain(String uuid){
        boolean succeed = false;
        File file = new File(getSharedKeyChainPath(), FNAME);
        // Creates the shared subdirectory first so that opening the file in "rw" mode can create
        // the file.
        file.getParentFile().mkdirs();

        RandomAccessFile wfile = null;
        FileLock lock = null;
        try {
            wfile = new RandomAccessFile(file, "rw");

            JSONObject jobj = new JSONObject()
                    .put(UUID_KEY, uuid);
            byte[] encrypted = AES256.getInstance().encrypt(jobj.toString().getBytes());

            int retry = 0;
            while (retry++ < MAX_RETRY_TIMES) {
                lock = wfile.getChannel().tryLock();
                if (lock != null)
                    break;
                Thread.sleep(SLEEP_TIME_MILLISECONDS);
            }

            // If no lock was obtained or encryption returned null, nothing is written and false is
            // returned.
            if (lock != null && encrypted != null) {
                // Writes from offset 0, then truncates to the new length so no old trailing bytes
                // remain.
                wfile.write(encrypted);
                // "rw" mode does not truncate, so the length is cut back after writing; otherwise
                // a shorter new payload would leave old bytes behind.
                wfile.setLength(encrypted.length);
                succeed = true;
            }

        } catch (JSONException e) {
            Log.e(TAG, "Failed to create json data. " + e);
        } catch (IOException e) {
            Log.e(TAG, "Failed to write file. " + e);
        } catch (InterruptedException e) {
            Log.e(TAG, "Sleep interrupted. " + e);
            // Restores the interrupt flag that the catch cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        } finally {
            try {
                if (lock != null && lock.isValid())
                    lock.release();
                if (wfile != null)
                    wfile.close();
            } catch (IOException e) {
                // Ignoring.
            }
        }

        return succeed;
    }

}
