/*
 * Supplies one identifier for the process and keeps it in a static field after the first lookup.
 * get calls init under a lock. init first tries to read and decrypt a JSON record from a file
 * under external storage. If that yields nothing, it makes a new random string and writes it,
 * encrypted, to the same file. When the write fails, null is returned and the cache stays empty,
 * so the next call tries again.
 */
package com.linecorp.game.commons.android;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UUIDManager {
	
	private static String mUUID = null;
	static private final Object sInstanceLock = new Object();
	private static final String FNAME = "com.linecorp.trident.keychain";
	private static final String FNAME_SD_SUBDIR = "/ZW4U99SQQ3" + "." + "com.linecorp.trident" + "." + "shared";
	private static final String UUID_KEY = "com.linecorp.trident.uuid";
	private static final int SLEEP_TIME_MILLISECONDS = 100;
	private static final int MAX_RETRY_TIMES = 5;
	private static final String TAG = UUIDManager.class.getName();
	
	private UUIDManager() {}
	
	/**
	 * Can return null when both loading and saving fail; in that case a later call repeats the
	 * whole attempt.
	 */
	public static String get (Context context) {
		
		synchronized (sInstanceLock) {
			String uuid;
			if (mUUID == null) {
				uuid = init(context);
			} else {
				uuid = mUUID;
			}
			return uuid;
		}
	}
	
	private static String getSharedKeyChainPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + FNAME_SD_SUBDIR;
	}
	
	private static synchronized String init (Context context) {
		if (mUUID != null) {
			return mUUID;
		}
		
		// Loading runs before creating, so an identifier already stored on external storage is
		// reused rather than replaced.
		mUUID = loadFromSharedKeyChain();
		Log.d(TAG, "loadFromSharedKeyChain uuid:" + mUUID);

		if (mUUID == null) {
			mUUID = makeAndSave();
		}
		return mUUID;
		
	}
		
	private static String loadFromSharedKeyChain () {
		
		File file = new File ( getSharedKeyChainPath(), FNAME );
		RandomAccessFile r = null;
		if (file.exists()) {
			
			byte data[] = null;
			// The buffer is sized to the whole file length, so readFully takes the full encrypted
			// record in one read.
			data = new byte[(int) file.length()];
			try {
				r = new RandomAccessFile(file, "r");
				r.readFully(data);
				
				AES256 aes = AES256.getInstance();
				
				byte resData[] = aes.decrypt(data);
				// A null result from decrypt skips parsing and falls through to return null, the
				// same as a missing file or a read or parse error.
				if (resData != null) {
				
					// The decrypted text must be a JSON object holding a string under UUID_KEY;
					// any other top-level value fails the cast.
					JSONObject obj = (JSONObject) new JSONTokener( new String(resData) ).nextValue();
					String uuid = obj.getString( UUID_KEY );
					return uuid;
				}
			} catch (JSONException e) {
				
				Log.e(TAG, "Failed to parse json data. " + e);
			} catch (IOException e) {
				
				Log.e(TAG, "Failed to read file. " + e);
			} finally {
				try {
					if (r != null) r.close();
				} catch (IOException e) { }
				
			}
		}
		return null;
	}
	
	private static String makeAndSave() {
		
		String uuid = null;
		if (mUUID == null) {
			// A random UUID with its dashes removed gives 32 hex characters, for example
			// "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
			uuid = UUID.randomUUID().toString().replaceAll("-", "");
		} else {
			uuid = mUUID;
		}
		
		Log.d(TAG, "makeAndSave uuid:" + uuid);

		// On a failed write, both the result and the cache are cleared, so get tries again on its
		// next call.
		if (storeUUIDToSharedKeyChain (uuid) != true) {
			uuid = null;
			mUUID = null;
		}
		
		return uuid;
	}
	
	private static boolean storeUUIDToSharedKeyChain ( String uuid ) {
		
		File file = new File( getSharedKeyChainPath(), FNAME );
		
		// The result of mkdirs is not checked; if the directory is missing, opening the file below
		// throws IOException.
		file.getParentFile().mkdirs();
		
		RandomAccessFile  r=null;
		FileLock lock = null;
		
		try {
			
			r = new RandomAccessFile(file, "rw");
			
			JSONObject obj = new JSONObject().put(UUID_KEY, uuid);
			AES256 aes = AES256.getInstance();
			byte data[] = aes.encrypt( obj.toString().getBytes() );
			int retryCount = 0;

			// There are at most five tryLock attempts, with a 100 ms sleep after each failed one,
			// so the loop waits up to about 500 ms.
			while (++retryCount <= MAX_RETRY_TIMES) {
				lock = r.getChannel().tryLock();
				if (lock != null) break;
				Thread.sleep(SLEEP_TIME_MILLISECONDS);
			} 
			
			// If no lock was obtained or encryption returned null, nothing is written and false is
			// returned.
			if (lock != null && data != null ) {
				// Writes from offset 0 over the old content, then cuts off any bytes left past it.
				r.write( data );
				r.setLength( data.length );
			} else {
				return false;
			}
			
			return true;
			
		} catch (JSONException e) {

			Log.e(TAG, "Failed to create json data. "+ e);
		} catch (IOException e) {
			Log.e(TAG, "Failed to write file. " + e);
		} catch (InterruptedException e) {
			Log.e(TAG, "Sleep interrupted. " + e);
		} finally {
			try {
				// The lock is released before the file is closed, on success and error paths
				// alike.
				if (lock != null) {
					if (lock.isValid()) {
						lock.release();
					}
				}
				if (r != null) r.close();
			} catch (IOException e) { }
			
		}
		return false;
	}

}
