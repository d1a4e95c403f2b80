package com.linecorp.ads.sdk.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities.
 * 
 */
public class Util {

	/**
	 * Clears all of the preference data for a given name.
	 * 
	 * @param c
	 *            context
	 * @param name
	 *            preference file name
	 * @return true if cleared successfully, false otherwise.
	 */
	@SuppressLint("CommitPrefEdits")
	public static boolean clearPref(Context c, String name) {
		if (c == null || isEmpty(name)) return false;

		SharedPreferences settings = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		settings.edit().clear().commit();

		return true;
	}

	/**
	 * Writes a message to LogCat if debug is enabled.
	 * 
	 * @param debug
	 *            whether to write to LogCat.
	 * @param log
	 *            log message.
	 */
	public static void debug(boolean debug, String log) {
		if (debug) Log.d("LINE Ads SDK", "debug:" + log);
	}

	/**
	 * Writes all of the preference data for a given name to LogCat.
	 * 
	 * @param c
	 *            context
	 * @param name
	 *            preference file name
	 * @return true if written successfully, false otherwise.
	 */
	public static boolean debugPref(Context c, String name) {
		if (c == null || isEmpty(name)) return false;

		SharedPreferences settings = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		Map<String, ?> prefs = settings.getAll();
		for (Map.Entry<String, ?> pref : prefs.entrySet()) {
			Log.d("Util", String.format("getPref:%s=%s", pref.getKey(), pref.getValue()));
		}

		return true;
	}

	/**
	 * Decrypts a string using AES.
	 * 
	 * @param key
	 *            key
	 * @param data
	 *            string to be decrypted
	 * @return decrypted string on success, empty string otherwise.
	 */
	public static String decrypt(String key, String data) {
		if (isEmpty(key)) return "";
		if (isEmpty(data)) return "";
		try {
			byte[] raw = key.getBytes("UTF-8");
			byte[] encrypted = Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT);
			IvParameterSpec iv = new IvParameterSpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] original = cipher.doFinal(encrypted);

			return new String(original);
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * Encrypts a string using AES.
	 * 
	 * @param key
	 *            key
	 * @param data
	 *            string to be encrypted
	 * @return encrypted string on success, empty string otherwise.
	 */
	public static String encrypt(String key, String data) {
		if (isEmpty(key)) return "";
		if (isEmpty(data)) return "";
		try {
			byte[] raw = key.getBytes("UTF-8");
			byte[] cleartext = data.getBytes("UTF-8");
			IvParameterSpec iv = new IvParameterSpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			byte[] encrypted = cipher.doFinal(cleartext);

			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * Gets all of the preference data for a given name.
	 * 
	 * @param c
	 *            context
	 * @param name
	 *            preference file name
	 * @return preference data on success, an empty Map otherwise.
	 */
	public static Map<String, String> getAllPref(Context c, String name) {
		Map<String, String> map = new HashMap<String, String>();

		if (c == null || isEmpty(name)) return map;

		SharedPreferences settings = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		Map<String, ?> prefs = settings.getAll();
		for (Map.Entry<String, ?> entry : prefs.entrySet()) {
			map.put(entry.getKey(), (String) entry.getValue());
		}

		return map;
	}

	/**
	 * Gets network connection status information
	 * 
	 * @param c
	 *            context
	 * @return true if a network is connected or connecting, false otherwise.
	 */
	public static boolean getNetworkInfo(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Gets one preference value for a given name and key.
	 * 
	 * @param c
	 *            context
	 * @param name
	 *            preference file name
	 * @param key
	 *            preference key
	 * @return preference value on success, empty string otherwise.
	 */
	public static String getOnePref(Context c, String name, String key) {
		if (c == null) return "";
		if (isEmpty(name)) return "";
		if (isEmpty(key)) return "";

		SharedPreferences settings = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * Gets all of the preference values for a given name.
	 * 
	 * @param c
	 *            context
	 * @param name
	 *            preference file name
	 * @return preference values.
	 */
	public static Map<String, ?> getPref(Context c, String name) {

		SharedPreferences settings = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		return settings.getAll();
	}

	/**
	 * Gets the first string value or the second string value.
	 * 
	 * @param s1
	 *            string 1
	 * @param s2
	 *            string 2
	 * @return string 1 if string 1 is set, string 2 otherwise.
	 */
	public static String getStringOrDefault(String s1, String s2) {
		return isEmpty(s1) ? s2 : s1;
	}

	/**
	 * Gets time since midnight January 1, 1970 in seconds.
	 * 
	 * @return seconds since midnight January 1, 1970.
	 */
	public static String getUnixTime() {
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}

	/**
	 * Checks that the string is either null or of length 0.
	 * 
	 * @param s
	 *            string
	 * @return true if the string is empty or null, false otherwise.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Checks that the string is not null or of length 0.
	 * 
	 * @param s
	 *            string
	 * @return true if the string is not empty or not null, false otherwise.
	 */
	public static boolean isSet(String s) {
		return !(s == null || s.length() <= 0);
	}

	/**
	 * Creates a Map from a JSON string.
	 * 
	 * @param json
	 *            JSON string
	 * @return Map if source is non-empty JSON string, an empty Map otherwise.
	 */
	public static Map<String, String> jsonToMap(String json) {
		Map<String, String> map = new HashMap<String, String>();

		if (!isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);

				@SuppressWarnings("rawtypes")
				Iterator keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					String value = jsonObject.getString(key);
					map.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return map;
	}

	/**
	 * Creates a JSON string from a Map.
	 * 
	 * @param map
	 *            Map
	 * @return JSON string if source is non-empty Map, null otherwise.
	 */
	public static String mapToJson(Map<String, String> map) {
		if (map.isEmpty()) return null;

		try {
			JSONObject jsonParam = new JSONObject();

			Iterator<String> keys = map.keySet().iterator();
			String key;
			while (keys.hasNext()) {
				key = keys.next();
				jsonParam.put(key, map.get(key));
			}

			return jsonParam.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Creates a query string from a Map.
	 * 
	 * @param params
	 *            Map
	 * @return query string if source is non-empty Map, empty string otherwise.
	 */
	public static String mapToQuery(Map<String, String> params) {
		if (params.isEmpty()) return "";

		try {
			List<BasicNameValuePair> qparams = new LinkedList<BasicNameValuePair>();

			Iterator<String> keys = params.keySet().iterator();
			String value;
			String key;
			while (keys.hasNext()) {
				key = keys.next();
				value = params.get(key);
				qparams.add(new BasicNameValuePair(key, value));
			}

			return URLEncodedUtils.format(qparams, "utf-8");

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Generates an upper-case hex MD5 digest of a message. The key is only
	 * checked for emptiness.
	 * 
	 * @param key
	 *            key
	 * @param message
	 *            message
	 * @return 32-character hex string on success, empty string if the key or
	 *         message are empty.
	 */
	public static String md5(String key, String message) {
		if (isEmpty(key)) return "";
		if (isEmpty(message)) return "";

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		assert md != null;
		md.reset();
		byte[] buffer = message.getBytes();
		byte[] digest = md.digest(buffer);
		return String.format("%0" + (digest.length * 2) + "X", new BigInteger(1, digest));
	}

	/**
	 * Creates a Map from a query string.
	 * 
	 * @param query
	 *            query string
	 * @return Map if source is non-empty query string, an empty Map otherwise.
	 */
	public static Map<String, String> queryToMap(String query) {
		Map<String, String> map = new HashMap<String, String>();

		if (!isEmpty(query)) {
			try {
				String[] pairs = query.split("&");
				for (String pair : pairs) {
					String[] kv = pair.split("=");
					// a pair without a value maps to an empty string
					map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return map;
	}

	/**
	 * Clears a preference value for a given name and key.
	 * 
	 * @param c
	 *            context
	 * @param name
	 *            preference file name
	 * @param key
	 *            preference key
	 * @return true if cleared successfully, false otherwise.
	 */
	@SuppressLint("CommitPrefEdits")
	public static boolean removePref(Context c, String name, String key) {
		if (c == null) return false;
		if (isEmpty(name)) return false;
		if (isEmpty(key)) return false;

		SharedPreferences settings = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();

		return true;
	}

	/**
	 * Sets a preference value for a given name and key.
	 * 
	 * @param c
	 *            context
	 * @param name
	 *            preference file name
	 * @param key
	 *            preference key
	 * @param value
	 *            preference value
	 * @return true if set successfully, false otherwise.
	 */
	@SuppressLint("CommitPrefEdits")
	public static boolean setOnePref(Context c, String name, String key, String value) {
		if (c == null) return false;
		if (isEmpty(name)) return false;
		if (isEmpty(key)) return false;
		if (isEmpty(value)) return false;

		SharedPreferences settings = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();

		return true;
	}

	/**
	 * Sets preference values for a given name and map.
	 * 
	 * @param c
	 *            context
	 * @param name
	 *            preference file name
	 * @param map
	 *            preference map
	 * @return true if set successfully, false otherwise.
	 */
	@SuppressLint("CommitPrefEdits")
	public static boolean setPref(Context c, String name, Map<String, String> map) {
		if (c == null) return false;
		if (isEmpty(name)) return false;
		if (map.isEmpty()) return false;

		SharedPreferences settings = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();

		return true;
	}

	/**
	 * Generates a lower-case hex SHA-256 digest of a message. The key is only
	 * checked for emptiness.
	 * 
	 * @param key
	 *            key
	 * @param message
	 *            message
	 * @return 64-character hex string on success, empty string if the key or
	 *         message are empty.
	 */
	public static String sha256(String key, String message) {
		if (isEmpty(key)) return "";
		if (isEmpty(message)) return "";

		MessageDigest md = null;
		StringBuilder sb = new StringBuilder();
		byte[] digest;

		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		assert md != null;
		md.update(message.getBytes());
		digest = md.digest();

		for (byte aDigest : digest) {
			String h = Integer.toHexString(0xFF & aDigest);
			if (h.length() == 1)
				sb.append('0').append(h);
			else
				sb.append(h);
		}

		return sb.toString();
	}
}
