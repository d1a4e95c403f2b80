/*
 * Gives the process one identifier string, held in a static field that all instances share. init
 * returns the cached value or loads an encrypted copy, first from app-local storage and then from
 * terminal-local storage. Only if neither is found does it make a random UUID and write encrypted
 * copies wherever no file exists yet. get returns the cached value without loading, so it is null
 * until init has run.
 */
package com.linecorp.common.android.scc.impl;

import android.content.Context;

import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCStorage;
import com.linecorp.game.commons.android.AES128;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

@Deprecated
public class SCCUUIDManager {
	private static final String TAG = SCCUUIDManager.class.getName();

	private static final String FNAME_UUID = "SCC_UUID";
	private static final int ENCRYPTION_SEED = 75007630;
	private static String uuid = null;

	private String loadFromAppLocal(Context context) {

		File reffer = new File(SCCStorage.getAppLocalPath(context), FNAME_UUID);		
		try {
			if (reffer.exists()) {
				Log.d(TAG, "check path/name:" + reffer.getPath() + "/" + reffer.getName());

				String stored = readInstallationFile(reffer);
				Log.d(TAG, "stored uuid:" + stored);
				
				// An existing but empty stored string yields "", not null, so init keeps "" and
				// makes no new UUID. A read or decrypt exception falls through to the next
				// location.
				return (stored.length() > 0 ? AES128.decrypt(context, ENCRYPTION_SEED, stored) : "" );
			}
		} catch (Exception ex) {
			Log.e(TAG, "uuid Error occurd on load from AppLocal.", ex);
		}

		reffer = new File(SCCStorage.getTerminalLocalPath(), FNAME_UUID);		
		try {
			if (reffer.exists()) {
				Log.d(TAG, "check path/name:" + reffer.getPath() + "/" + reffer.getName());

				String stored = readInstallationFile(reffer);
				Log.d(TAG, "stored uuid:" + stored);
				
				return (stored.length() > 0 ? AES128.decrypt(context, ENCRYPTION_SEED, stored) : "" );
			}
		} catch (Exception ex) {
			Log.e(TAG, "uuid Error occurd on load from External (linegame).", ex);
		}
		return null;
	}
	
	private String makeAndSave(Context context){

		// From init, uuid is always null here; stripping the hyphens leaves 32 hex digits.
		String newUuid = (uuid == null ? UUID.randomUUID().toString().replaceAll("-", "") : uuid);
		Log.d(TAG, "check result:" + newUuid);

		File reffer = new File(SCCStorage.getAppLocalPath(context), "SCC_UUID");		
		try {
			// An existing file is never overwritten, even one that failed to load.
			if (reffer.exists() != true) {
				Log.d(TAG, "check path:" + reffer.getPath() + ". name:" + reffer.getName());
				
				if(newUuid.length() > 0){
					writeInstallationFile(reffer, AES128.encrypt(context, ENCRYPTION_SEED, newUuid));
				}else{
					Log.e(TAG, "error make uuid:" + newUuid);					
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "uuid Error occurd on save to AppLocal.", ex);
		}

		reffer = new File(SCCStorage.getTerminalLocalPath(), FNAME_UUID);		

		// mkdir creates only the last directory, not missing ancestors, and its result is ignored;
		// a failed write is caught below.
		reffer.getParentFile().mkdir();
		
		try {
			if (reffer.exists() != true) {
				Log.d(TAG, "check path/name:" + reffer.getPath() + "/" + reffer.getName());
				
				if(newUuid.length() > 0){
					writeInstallationFile(reffer, AES128.encrypt(context, ENCRYPTION_SEED, newUuid));
				}else{
					Log.e(TAG, "error make uuid:" + newUuid);					
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "uuid Error occurd on save to External (linegame).", ex);
		}
		return newUuid;
	}
	
	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		String id;
		try {
			// readUTF reads a two-byte length followed by modified UTF-8, which matches writeUTF
			// in writeInstallationFile.
			id = new String(f.readUTF());
		} finally {
			f.close();
		}
		
		return id;
	}

	private static void writeInstallationFile(File installation, String text) throws IOException {
		RandomAccessFile out = new RandomAccessFile(installation, "rw");
		try {
			out.writeUTF(text);
		} finally {
			out.close();
		}
	}

	public String get(){
	    return uuid;
	}
	
	/**
	 * Synchronized on this instance, so two calls on the same object cannot both load or create.
	 */
	public synchronized String init(Context context) {
	    Log.d(TAG, "init check uuid:"+uuid);
	    
		if (uuid != null) {
			return uuid;
		}

		uuid = loadFromAppLocal(context);

		if (uuid == null) {
			uuid = makeAndSave(context);
		}

		return uuid;
	}
}
