/*
 * Works out country and language codes for the device. getCountryCode tries the SIM country, then
 * the resource configuration locale, then the default locale. It takes the first candidate that is
 * non-empty and at most two characters, and falls back to "ZZ".
 */
package com.linecorp.lgcore.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import jp.quatenex.common.android.notice.util.LanguageUtil;

public class LGLocaleUtil {
	
	/**
	 * Example: with no SIM the SIM code is "", so the configuration locale is tried next; if that
	 * gives "JP", the result is "JP".
	 */
	public static String getCountryCode(Context context) {
		String countryCode = getCountryCodeBySim(context);
		if (isValidCountryCode(countryCode) == false) {
			countryCode = getCountryCodeByConfig(context);
			if (isValidCountryCode(countryCode) == false) {
				countryCode = getCountryCodeByLocale();
				if (isValidCountryCode(countryCode) == false) {
					countryCode = "ZZ";
				}
			}
		}
		return countryCode;
	}
	
	public static String getLanguageCode(Context context) {
		return LanguageUtil.getLanguageCode(context.getResources().getConfiguration().locale);
	}
	
	// Get Country Code from Device Language
	public static String getCountryCodeByLocale() {
		return Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
	}
	
	public static String getCountryCodeByConfig(Context context) {
		// Unlike the other two sources, this one is returned without upper-casing.
		return context.getResources().getConfiguration().locale.getCountry();
	}
	
	public static String getCountryCodeBySim(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country ISO code is lower case, such as "jp", and is upper-cased here to "JP".
		return telephonyManager.getSimCountryIso().toUpperCase(Locale.ENGLISH);
	}
	
	private static boolean isValidCountryCode(String countryCode) {
		// Rejects null, empty and anything longer than two characters, so "USA" fails and the next
		// source is tried.
		return countryCode != null && !TextUtils.isEmpty(countryCode) && countryCode.length() <= 2;
	}
}
