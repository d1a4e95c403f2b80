/*
 * Wraps the Android LocationManager in a lazily created singleton that native code drives through
 * static calls. initialize() fetches the manager once. start() optionally seeds a current fix from
 * the last known GPS or network location, then registers per-provider listeners on the activity's
 * UI thread; pause() and stop() remove them there. Each incoming fix is kept only if
 * isBetterLocation() prefers it over m_kCurrentLocation, which the seeding step and both listeners
 * share. Accepted fixes and provider changes reach native callbacks through
 * HandlerJava.runOnGLThread.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * GeoLocation 操作 Helper クラス
 */
public class BQGeoLocationHeloper
{
	/**
	 * Created on the first getInstance() call and never replaced afterwards.
	 */
	static private BQGeoLocationHeloper self = null;
	private LocationListener gpsLocationListener;
	private LocationListener networkLocationListener;
	/**
	 * Cached provider states, written only by checkAndUpdateProviderStatus(); isGpsUsable() and
	 * isNetUsable() return these cached values, while isAvailable() queries the manager afresh.
	 */
	private boolean m_bGpsUsable = false;
	private boolean m_bNetUsable = false;
	private boolean m_bInitialized = false;
	private boolean m_bLocationUsable = false;
	/**
	 * Created lazily by initListeners() and never cleared, so the object registered by start() is
	 * the same one later passed to removeUpdates().
	 */
	private LocationListener m_kGpsListener = null;
	private LocationListener m_kNetListener = null;
	private float m_zMinDistance;
	private long m_zMinTime;

	/**
	 * Created only in initInternal(), so onLocationChanged() expects a successful initialize()
	 * first.
	 */
	private Lock m_kLock;

	public static final boolean DEFAULT_USE_LAST_KNOWN_LOCATION = true;
	/**
	 * Best fix accepted so far; startInternal() resets it to null, and isBetterLocation() always
	 * accepts a non-null fix against null, so the first fix after a start always wins.
	 */
	private Location m_kCurrentLocation;
	private boolean useLastKnownLocation = DEFAULT_USE_LAST_KNOWN_LOCATION;
	/**
	 * 2 * 60 * 1000 = 120000 ms: a fix newer than the held one by more than this wins regardless
	 * of accuracy, and one older by more than this always loses.
	 */
	private long m_significantlyNewer = 2 * 60 * 1000; // 2 minutes

	private LocationManager m_kLocationMgr = null;

	private BQGeoLocationHeloper()
	{

	}

	/**
	 * Re-reads both providers into the cached flags and returns true when at least one is enabled;
	 * with no manager yet it returns false and leaves the flags untouched.
	 */
	private boolean checkAndUpdateProviderStatus()
	{
		boolean ret;

		ret = false;
		if( null != m_kLocationMgr ){
			m_bGpsUsable = m_kLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
			m_bNetUsable = m_kLocationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if( m_bGpsUsable || m_bNetUsable ){
				m_bLocationUsable = true;
				ret = true;
			}else{
				m_bLocationUsable = false;
			}
		}

		return ret;
	}

	/**
	 * Leaves the cached flags alone: with GPS on and network off, a_bAtLeastOne true gives true
	 * and false gives false; with no manager the result is false.
	 */
	private boolean checkProviderStatus(boolean a_bAtLeastOne)
	{
		boolean bGps=false,bNet=false;
		boolean bRet = false;
		if( null != m_kLocationMgr ){
			bGps=m_kLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
			bNet=m_kLocationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			bRet = (a_bAtLeastOne == true) ? (bGps || bNet) : (bGps && bNet) ;
			
		}
		return bRet;
	}

	static public BQGeoLocationHeloper getInstance()
	{
		if( null == self ){
			self = new BQGeoLocationHeloper();
		}
		return self;
	}

	/**
	 * Idempotent once the manager is obtained. If the service lookup yields null it returns false
	 * with m_bInitialized still false, so a later initialize() retries. Having no enabled provider
	 * still counts as success.
	 */
	private boolean initInternal()
	{
		boolean ret;

		do{
			// 既に初期化済みの場合は何もしない
			ret = true;
			if( true == m_bInitialized ){
				break;	
			}

			// LocationManager を取得する
			m_kLocationMgr = (LocationManager) BQJNIHelper.getSystemServiceWXP(Context.LOCATION_SERVICE);
			if( m_kLocationMgr == null ){
				ret = false;
				break;
			}

			m_bInitialized = true;
			m_kLock = new ReentrantLock();

			if( true != checkAndUpdateProviderStatus() ){
				handleProviderNotAvailable();
			}
		}while(false);

		return ret;
	}

	/** 位置情報サービスを初期化する*/
	static public boolean initialize()
	{
		boolean ret;

		do{
			ret = true;
			// initInternal() obtains the LocationManager through BQJNIHelper, so that helper must
			// report itself initialized first.
			if( false == BQJNIHelper.isInitialized() ){
				ret = false;
				break;
			}
			ret = getInstance().initInternal();
		}while(false);

		return ret;
	}

	/** 位置情報サービスが利用可能かどうかを返す*/
	static public boolean isAvailable()
	{
		boolean ret;

		do{
			ret = true;
			// Unlike isGpsUsable() and isNetUsable(), this asks the manager each time, so a
			// provider toggled since the last status callback is seen here.
			if( false == getInstance().m_bInitialized ){
				ret = false;
				break;
			}
			ret = getInstance().checkProviderStatus(true);
		}while(false);

		return ret;

	}

	/** GPSが利用可能かどうかを返す*/
	static public boolean isGpsUsable()
	{
		return getInstance().m_bGpsUsable;
	}

	/** 基地局が利用可能かどうかを返す*/
	static public boolean isNetUsable()
	{
		return getInstance().m_bNetUsable;
	}

	/** 位置情報の取得を開始する*/
	static public boolean start()
	{
		boolean ret;

		ret = true;
		do{
			// Unlike stop(), start() does nothing when no provider is enabled or the helper is
			// not initialized.
			if( false == BQGeoLocationHeloper.isAvailable() ){
				ret = false;
				break;
			}
			// startInternal() returns true once listener registration is queued; the registration
			// itself happens later on the UI thread.
			ret = getInstance().startInternal();
		}while(false);

		return ret;

	}

	/** 位置情報の取得を休止する*/
	static public boolean pause()
	{
		boolean ret;

		ret = true;
		do{
			// With nothing available the listeners are still removed, but false is returned even
			// though stopInternal() ran.
			if( false == BQGeoLocationHeloper.isAvailable() ){
				getInstance().stopInternal();
				ret = false;
				break;
			}
			ret = getInstance().stopInternal();
		}while(false);

		return ret;
	}

	/** 位置情報の取得を終了する*/
	static public boolean stop()
	{
		// Skips the availability check, so listeners are removed even when no provider is enabled;
		// it returns false only without a manager.
		return getInstance().stopInternal();
	}

	/**
	 * Two null provider names count as the same; a null and a non-null name count as different.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	//	ロケーションデータをJNIに返す
	public static native void lockationChangedKallBacqk( double la, double lo, float ac);

	/** 位置情報が変わるとコールされる*/
	public void onLocationChanged(Location location) {
		// The lock covers only posting the Runnable; the native callback runs later on
		// HandlerJava's thread, after the lock is released.
		try {
			m_kLock.lock();
			// ロケーションデータをJNIに返す

			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				public void run() {
					lockationChangedKallBacqk(location.getLatitude(), location.getLongitude(), location.getAccuracy());
				}
			});
		} finally {
			m_kLock.unlock();
		}
	}
	
	/**
	 * Provider が利用できない場合の処理（現状は何もしない）
	 */
	public void handleProviderNotAvailable()
	{
		
	}
	
	//	ステータスがチェンジしたことをJNIに返す
	public static native void statusChangedKallBacqk();

	/**
	 * The flags are refreshed inside the posted Runnable, so isGpsUsable() and isNetUsable()
	 * already reflect the change when statusChangedKallBacqk() runs; provider, status and extras
	 * are not forwarded.
	 */
	public void handleStatusChanged(String provider, int status, final Bundle extras)
	{
		HandlerJava.getInstance().runOnGLThread(new Runnable() {
			public void run() {
				getInstance().checkAndUpdateProviderStatus();
				statusChangedKallBacqk();
			}
		});
	}
	//	プロバイダーが無効になったことをJNIに返す
	public static native void providerDisabledKallBacqk();
	/**
	 * Same sequence as handleStatusChanged(): refresh the cached flags, then notify native code;
	 * the provider name is dropped.
	 */
	public void handleProviderDisabled(String provider)
	{
		HandlerJava.getInstance().runOnGLThread(new Runnable() {
			public void run() {
				getInstance().checkAndUpdateProviderStatus();
				providerDisabledKallBacqk();
			}
		});
	}
	//	プロバイダーが再度有効になったことをJNIに返す
	public static native void providerEnabledKallBacqk();
	public void handleProviderEnabled(String provider)
	{
		HandlerJava.getInstance().runOnGLThread(new Runnable() {
			public void run() {
				getInstance().checkAndUpdateProviderStatus();
				providerEnabledKallBacqk();
			}
		});
	}

	/**
	 * これ以降はリスナーの設定など数々
	 */
	// Listenerの作成
	void initListeners()
	{
		// A listener is made only for a provider enabled right now that has none yet; a provider
		// enabled later gets one on the next start(), and with neither enabled nothing is created.
		do{
			if( true != getInstance().checkAndUpdateProviderStatus() ) {
				break;
			}

			if( getInstance().isGpsUsable() && m_kGpsListener == null ) {
				m_kGpsListener = new LocationListener() {
					public void onLocationChanged( Location loc ) {
						// Both listeners compare against the same held fix, so GPS and network
						// fixes compete: a network fix 30 s newer but 300 m less accurate than the
						// held GPS fix is rejected.
						if( getInstance().isBetterLocation( loc, m_kCurrentLocation) ){
							updateLocation(loc, false);	
						}
					}
					public void onProviderDisabled(String provider) {
						BQGeoLocationHeloper.getInstance().handleProviderDisabled(provider);
					}
					public void onProviderEnabled(String provider) {
						BQGeoLocationHeloper.getInstance().handleProviderEnabled(provider);
					}
					public void onStatusChanged(String provider, int status, Bundle extras) {
						BQGeoLocationHeloper.getInstance().handleStatusChanged(provider, status, extras);
					}
				};
			}
			if( getInstance().isNetUsable() && m_kNetListener == null ) {
				m_kNetListener = new LocationListener() {
					public void onLocationChanged( Location loc ) {
						if( getInstance().isBetterLocation( loc, m_kCurrentLocation ) ){
							updateLocation( loc, false );
						}
					}
					public void onProviderDisabled(String provider) {
						BQGeoLocationHeloper.getInstance().handleProviderDisabled(provider);
					}
					public void onProviderEnabled(String provider) {
						BQGeoLocationHeloper.getInstance().handleProviderEnabled(provider);
					}
					public void onStatusChanged(String provider, int status, Bundle extras) {
						BQGeoLocationHeloper.getInstance().handleStatusChanged(provider, status, extras);
					}
				};
			}
		}while(false);	
	}

	/**
	 * 新しい位置情報が古い位置情報より良いかどうかを判定する
	 * 時間差、精度差、プロバイダの一致を考慮する
	 */
	protected boolean isBetterLocation(Location a_kNewLoc, Location a_kOldLoc) {
		boolean bRet = false;
		long lTimeDelta;
		boolean bIsSignificantlyNewer;
		boolean bIsSignificantlyOlder;
		boolean bIsNewer;
		boolean bIsLessAccurate;
		boolean bIsMoreAccurate;
		boolean bIsBadAccuracy;
		boolean bIsSameProvider;

		do{
			// 新しい位置情報がない
			if (a_kNewLoc == null) {
				// A null candidate never wins; getLastKnownLocation() relies on this to skip
				// providers with no cached fix.
				bRet = false;
				break;
			}
			// 古い位置情報がない
			if (a_kOldLoc == null) {
				bRet = true;
				break;
			}

			// 時間差による判定
			lTimeDelta = a_kNewLoc.getTime() - a_kOldLoc.getTime();
			// Example with the 120000 ms default: a 90000 ms newer fix is neither significantly
			// newer nor older, so accuracy decides.
			bIsSignificantlyNewer = lTimeDelta > m_significantlyNewer;
			bIsSignificantlyOlder = lTimeDelta < -m_significantlyNewer;
			bIsNewer = (lTimeDelta > 0);
				
			if (bIsSignificantlyNewer) 
			{
				bRet = true;
				break;
			} 
			else if (bIsSignificantlyOlder)
			{
				bRet = false;
				break;
			}
			
			// Accuracy is a radius in metres, so larger is worse; the float difference is
			// truncated toward zero, so 5.0 against 5.7 gives 0 and counts as equal.
			int accuracyDelta = (int) (a_kNewLoc.getAccuracy() - a_kOldLoc.getAccuracy());
			bIsLessAccurate = accuracyDelta > 0;
			bIsMoreAccurate = accuracyDelta < 0;
			bIsBadAccuracy = accuracyDelta > 200;

			bIsSameProvider = isSameProvider(a_kNewLoc.getProvider(), a_kOldLoc.getProvider());

			// Any accuracy gain wins, even for a slightly older fix; a newer fix wins if it is no
			// less accurate; a newer, less accurate fix wins only from the same provider and at
			// most 200 m worse. Example: same provider, 60 s newer, 150 m worse is accepted. An
			// equal-time fix that is not more accurate keeps the old one.
			if (bIsMoreAccurate) 
			{
				bRet = true;
				break;
			}
			else if (bIsNewer && !bIsLessAccurate)
			{
				bRet = true;
				break;
			}
			else if (bIsNewer && !bIsBadAccuracy && bIsSameProvider)
			{
				bRet = true;
				break;
			}
		}while(false);

		return bRet;
	}

	/**
	 * 最後に取得された位置情報を使う場合 true
	 */
	public boolean isUseLastKnownLocation() {
		return useLastKnownLocation;
	}

	/** 最後に取得された位置情報を使うかどうかを設定する */
	public void setUseLastKnownLocation(boolean useLastKnownLocation) 
	{
		this.useLastKnownLocation = useLastKnownLocation;
	}

	/** 位置情報を十分に新しいとみなす時間差（ミリ秒） */
	public long getSignificantlyNewer()
	{
		return m_significantlyNewer;
	}
	/** 位置情報を十分に新しいとみなす時間差（ミリ秒）を設定する */
	public void setSignificantlyNewer(long millis) 
	{
		this.m_significantlyNewer = millis;
	}

	/** すべてのプロバイダを使い、いまアクセス可能な位置情報を取得する */
	public Location getLastKnownLocation()
	{
		// GPS is listed first, so on a tie the GPS fix is kept.
		return getLastKnownLocation( new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER } );	
	}

	/** 任意のプロバイダを使い、いまアクセス可能な位置情報を取得する */
	public Location getLastKnownLocation( final String[] a_pasProviders ) throws IllegalArgumentException
	{
		Location rRet = null;
		Location rTmp;

		do{
			// Returns null with no manager, a null array, or no enabled provider with a cached
			// fix. Null entries and disabled providers are skipped; isBetterLocation() picks among
			// the rest and keeps the earlier entry on a tie.
			if( (m_kLocationMgr == null) || (a_pasProviders == null) ){
				break;	
			}
			for(String sProvider: a_pasProviders ) {
				if( (sProvider == null) || (! m_kLocationMgr.isProviderEnabled(sProvider)) ){
					continue;	
				}
				rTmp = m_kLocationMgr.getLastKnownLocation(sProvider);
				if( true == this.isBetterLocation( rTmp, rRet ) ){
					rRet = rTmp;
				}
			}
		}while(false);

		return rRet;
	}
	
	/**
	 * 現在位置を更新し、JNIに通知する
	 */
	void updateLocation(Location a_kLoc, boolean a_bIgnoreDistanceCheck)
	{
		// The fix is stored before notifying, so the next listener callback compares against it.
		m_kCurrentLocation = a_kLoc;
		onLocationChanged(a_kLoc);
	}

	public boolean startInternal()
	{
		boolean bRet;

		bRet = true;
		do{
			if( null == m_kLocationMgr ){
				bRet = false;
				break;	
			}

			// Clearing the held fix stops a fix from an earlier session from blocking new ones.
			m_kCurrentLocation = null;
			
			if( true == useLastKnownLocation )
			{
				Location rLocation;

				rLocation = getLastKnownLocation();
				if( rLocation != null ){
					updateLocation( rLocation, true /* ignore distance check */ );
				}
			}

			// Posting to the UI thread gives requestLocationUpdates() a Looper for delivering
			// callbacks; each provider asks for updates at most every 5000 ms and 10 m of
			// movement.
			BQJNIHelper.getActivity().runOnUiThread(new Runnable(){
				public void run() {
					BQGeoLocationHeloper.getInstance().initListeners();
					if (m_kNetListener != null) {
						m_kLocationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000 /* 5s */, 10.0f, m_kNetListener);
					}
					if (m_kGpsListener != null) {
						m_kLocationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000 /* 5s */, 10.0f, m_kGpsListener);
					}
				}
			});
		}while(false);

		return bRet;

	}

	public boolean stopInternal()
	{
		boolean bRet;

		bRet = true;
		do{
			if( null == m_kLocationMgr ){
				bRet = false;
				break;	
			}
			// Removal goes through the same UI thread as registration; the listener objects
			// remain, so a later start() reuses them.
			BQJNIHelper.getActivity().runOnUiThread(new Runnable(){
				public void run() {
					if (m_kGpsListener != null) {
						m_kLocationMgr.removeUpdates(m_kGpsListener);
					}
					if (m_kNetListener != null) {
						m_kLocationMgr.removeUpdates(m_kNetListener);
					}
				}
			});
		}while(false);

		return bRet;

	}

}
