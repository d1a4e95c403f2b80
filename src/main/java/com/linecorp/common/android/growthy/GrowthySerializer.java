package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.util.Log;

class GrowthySerializer {
	private static final String TAG = GrowthySerializer.class.getName();
	private String mKey;
	
	/**
	 * @param key The encryption key.
	 */
	GrowthySerializer(final String key) {
		mKey = key;
	}
	
	/**
	 *<pre><code>
	 * Serialize operation to encrypt the user input data.
	 *
	 * You can get encrypted data as follows below format.
	 * {EventName} [tab] {Timestamp} [tab] {Body}
	 * </code></pre>
	 * @param index The GrowthyOfflineIndex object.
	 * @return The encrypted data to be represented as the string.
	 *
	 */
	public String serialize(final GrowthyOfflineIndex index) {
		Log.d(TAG, "serialize");

		StringBuilder sb = new StringBuilder();
		// Record layout is name, tab, timestamp, tab, body JSON. A tab inside the name would shift
		// the fields.
		sb.append(index.eventName).append('\t').append(index.timestamp).append('\t').append(index.body.toString());
		Log.d(TAG, "payload:\n" + sb.toString() );
		return Encrypt.getEncrypt(mKey, sb.toString());
	}	
}
