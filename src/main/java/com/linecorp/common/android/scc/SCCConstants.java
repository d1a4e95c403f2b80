package com.linecorp.common.android.scc;

/**
 * Constants of the SCC client.
 */
public class SCCConstants {

	private static final String VERSION = "1.0.0";

	private SCCConstants() {
	}

	/**
	 * The client's version, sent in its user agent.
	 */
	public static String getVersion() {
		return VERSION;
	}
}
