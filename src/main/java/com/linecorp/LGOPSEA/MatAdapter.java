/*
 * Wraps the Tune tracking SDK in static calls. startTracker initialises the shared Tune instance
 * from manifest metadata and then, on a background thread, attaches the advertising id or falls
 * back to the Android ID. Every measure and track method does nothing until that initialisation
 * succeeds. A purchase amount given to setPurchaseValue stays in static fields until the next
 * trackPurchased, which reports it and clears the flag, so each amount is reported at most once.
 */
package com.linecorp.LGOPSEA;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.tune.Tune;
import com.tune.TuneEvent;

import java.io.IOException;

public class MatAdapter {
	/**
	 * Null until startTracker succeeds, and set back to null if initialisation fails.
	 */
	static Tune _mat = null;
	static float m_revenue = 0.0f;
	static String m_currency_code = "";
	/**
	 * Set by setPurchaseValue and cleared once trackPurchased reports, so calling trackPurchased
	 * without a preceding setPurchaseValue reports nothing.
	 */
	static boolean isPurchaseValueSet = false;

	public MatAdapter() {
	}
	
	public static void measureSession(Activity _activity) {
		if (_mat != null) {
			_mat.setReferralSources(_activity);
			_mat.measureSession();	
		}
	}
	
	public static void setPurchaseValue(float _revenue, String _currency_code) {
		m_revenue = _revenue;
		m_currency_code = _currency_code;
		isPurchaseValueSet = true;
	}
	
	public static void startTracker(final Context context) {

		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Missing metadata, a null metaData bundle, or an exception from init all land in the
			// catch below, which leaves tracking disabled.
			Tune.init(context, ai.metaData.getString("MAT_ADVERTISER_ID"), ai.metaData.getString("MAT_CONVERSION_KEY"));
			_mat = Tune.getInstance();
	    } catch(Exception e) {
	    	_mat = null; 
	    	return;
	    }
		
		// getAdvertisingIdInfo blocks and may not run on the main thread, so the id is attached on
		// its own thread after init has already set _mat.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					// A null result from getAdvertisingIdInfo raises NullPointerException here,
					// which the Android ID fallback below handles.
					_mat.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());	
				} catch (IOException | GooglePlayServicesNotAvailableException
						| GooglePlayServicesRepairableException
						| NullPointerException e) {
					// Fall back to the Android ID when the advertising ID is unavailable
					_mat.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
				} catch (Exception e) {
				}
				
			}
		});
		t.start();
		
		
	}
	
	public static void trackLevel10Cleared() {
		if (_mat != null) _mat.measureEvent(new TuneEvent("level10_clear"));
	}

	public static void trackPayUser() {
		if (_mat != null) _mat.measureEvent(new TuneEvent("Pay_user"));
	}
	
	public static void trackPurchased() {
		if (_mat != null && isPurchaseValueSet) {
			TuneEvent event = new TuneEvent("purchase").withRevenue(m_revenue).withCurrencyCode(m_currency_code);
			_mat.measureEvent(event);
			isPurchaseValueSet = false;
		}
	}
	
	public static void trackRegistration() {
		if (_mat != null) _mat.measureEvent("registration");
	}
	
	public static void trackTutorialComplete() {
		if (_mat != null) _mat.measureEvent("tutorial_complete");
	}
}
