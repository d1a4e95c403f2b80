package com.linecorp.common.android.scc.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where SCC keeps its files: the app's own files folder, and a folder shared by the games on the
 * device (linegame under external storage).
 */
public class SCCStorage {

	private SCCStorage() {
	}

	public static File getAppLocalPath(Context context) {
		return context.getFilesDir();
	}

	public static File getTerminalLocalPath() {
		return new File(Environment.getExternalStorageDirectory(), "linegame");
	}
}
