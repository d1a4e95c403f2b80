package com.linecorp.game.commons.android;

import android.content.Context;

/**
 * Lspg for Android. <br/>
 * Interfacing native key functions of the line-game-commons-android library.
 */
public final class Lspg{
	static{
    	System.loadLibrary("line-game-commons-android");
    }

	private Lspg(){
	}

	/**
	 * 16 byte key generator for the given string.
	 * 
	 * @param userid
	 * @return
	 */
	public static native byte[] g16bk(final String userid);

	/**
	 * Key data for AES256.
	 * 
	 * @return
	 */
	public static native String getKey();

	/**
	 * Salt for AES256.
	 * 
	 * @return
	 */
	public static native byte[] getSeed();

	/**
	 * Key generator for AES128.
	 * 
	 * @param context
	 * @param offset
	 * @return
	 */
	public static native byte[] gk(final Context context, final int offset);
}
