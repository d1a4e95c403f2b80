/*
 * Holds one lazily created helper that keeps the Activity, its audio and vibrator services, and
 * cached audio state, for use through static methods alongside the declared native entry points.
 * setContext must run first: it stores the Activity, looks up the services and calls
 * initAudioState, and methods such as getAudioSvc, getAudioMasterVolume and isAudioSilentMode
 * dereference those fields without a null check. The cached ring mode, volume, sample rate and
 * buffer size read as -1 until filled in. The receiver lookup result is cached after its first
 * run.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;

public class BQJNIHelper{

	/**
	 * Created on first getInstance call; the nullable getters check it and return -1 or false
	 * rather than creating it.
	 */
	private static BQJNIHelper	self		= null;

	private Activity			activity	= null;
	private AudioManager		audioSvc	= null;
	private Vibrator			vibratorSvc	= null;

	private int		lastAudioRingMode	= -1;
	private int		lastAudioVolume		= -1;
	/**
	 * Together with isSSRMapped this caches the package-manager lookup so it runs at most once
	 * while this instance lives.
	 */
	private boolean	isSSRChecked		= false;
	private boolean	isSSRMapped			= false;
	private int		audioSampleRate		= -1;
	private int		audioSampleBufSize	= -1;

	private BQJNIHelper() {
	}

	static public native void initNativeContext(Object _Context);
	static public native void abort();
	static public native void enterAudioSilentMode();
	static public native void leaveAudioSilentMode();

	public static Activity getActivity(){
		return getInstance().activity;
	}

	/**
	 * Example: stream volume 7 of a maximum 15 gives 100 * 7 / 15, about 46.7; a volume of 0
	 * returns 0.0 directly.
	 */
	public static float getAudioMasterVolume(){
		int i = getInstance().audioSvc.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max = getInstance().audioSvc.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return 0 == i ? 0.0f : 100.0f * ((float) i / (float) max);
	}

	public static int getAudioOutputDevice(){

		int result = 0;

		// Exactly one of the first two bits is set, then the third is added when the ringer is not
		// silent; a wired headset with a normal ringer gives 0x02004000.
		if ((true == getAudioSvc().isWiredHeadsetOn()) || getAudioSvc().isBluetoothA2dpOn()){
			result |= 0x02000000;
		}
		else{
			result |= 0x01000000;
		}
		if (AudioManager.RINGER_MODE_SILENT != getAudioSvc().getRingerMode()){
			result |= 0x00004000;
		}

		return result;
	}

	public static int getAudioSampleBufSize(){
		return null == self ? -1 : self.audioSampleBufSize;
	}

	public static int getAudioSampleRate(){
		return null == self ? -1 : self.audioSampleRate;
	}

	public static AudioManager getAudioSvc(){

		return getInstance().audioSvc;
	}

	public static BQJNIHelper getInstance(){
		if(null == self){
			self = new BQJNIHelper();
		}
		return self;
	}

	public static int getLastAudioRingMode(){
		return null == self ? -1 : self.lastAudioRingMode;
	}

	public static int getLastAudioVolume(){
		return null == self ? -1 : self.lastAudioVolume;
	}

	/**
	 * Returns null instead of throwing when setContext has not run yet.
	 */
	public static Object getSystemServiceWXP(String _ServiceName) {
		return isInitialized() ? self.activity.getSystemService(_ServiceName) : null;
	}

	/**
	 * The Activity is stored first because the service lookups use it, and initAudioState comes
	 * last because it reads audioSvc through getAudioSvc.
	 */
	private void initInstance(Activity _Activity){

		activity = _Activity;

		audioSvc = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		try{
			vibratorSvc = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		}
		catch(Exception e){
			vibratorSvc = null;
		}

		initAudioState();
	}

	public static boolean isAudioSilentMode(){
		return AudioManager.RINGER_MODE_SILENT == getAudioSvc().getRingerMode();
	}

	public static boolean isInitialized(){
		return null != self && null != self.activity;
	}

	public static boolean isSoundStateRecieverMapped(){
		if(null == self){
			return false;
		}
		else if(true == self.isSSRChecked){
			return self.isSSRMapped;
		}

		// Marked checked before the lookup, so every early return below also caches false and
		// later calls skip the query.
		self.isSSRChecked = true;
		self.isSSRMapped = false;

		final Activity act = self.activity;

		PackageInfo pi;
		try{
			pi = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_RECEIVERS);
			if (null == pi){
				return false;
			}

			if (null == pi.receivers){
				return false;
			}
		}
		catch (final PackageManager.NameNotFoundException e){
			return false;
		}

		for(final ActivityInfo info : pi.receivers){
			// Matches the manifest receiver's class name, ignoring case, against the fully
			// qualified name of SoundStateReceiver.
			if (!info.name.equalsIgnoreCase(SoundStateReceiver.class.getName())){
				continue;
			}

			self.isSSRMapped = true;
			return true;
		}

		return false;
	}

	public static void setContext(Activity _Activity){
		getInstance().initInstance(_Activity);
	}

	public static void setLastAudioRingMode(int _Mode){
		if(null != self){
			self.lastAudioRingMode = _Mode;
		}
	}

	public static void setLastAudioVolume(int _Volume){
		if(null != self){
			self.lastAudioVolume = _Volume;
		}
	}

	public static void setStringForKey(String _Key, String _Value){
		// commit writes the preference synchronously on the calling thread.
		PreferenceManager.getDefaultSharedPreferences(self.activity).edit().putString(_Key, _Value).commit();
	}

	public static void vibrate(final int _Count, final int _Inteval){

		if(null == self || null == self.vibratorSvc){
			return;
		}
		// The vibration is started on the UI thread, so this returns before it begins.
		self.activity.runOnUiThread(new Runnable(){
			public void run(){
				try{
					// The pattern waits 0 ms, then vibrates _Count pulses of at least 100 ms with
					// pauses of the same length between them, and does not repeat.
					final long[] pattern = new long[2 * _Count];
					for(int i = 1; i < pattern.length; i++){
						// Example: _Count 2 and _Inteval 50 give the pattern {0, 100, 100, 100}.
						pattern[i] = Math.max(_Inteval, 100);
					}
					self.vibratorSvc.vibrate(pattern, -1);
				}
				catch(Throwable t){
					throw t;
				}
			}
		});
	}

	//----------------------------------------------------------------------
	// ■初期化
	//
	//	基本的なことのみ行う（例外ダメ、絶対）
	//
	//----------------------------------------------------------------------
	public void initAudioState(){

		// Volume and ringer mode are recorded before the version check, so they are set on every
		// API level.
		AudioManager am = getAudioSvc();

		lastAudioVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		lastAudioRingMode = am.getRingerMode();

		// PROPERTY_OUTPUT_SAMPLE_RATE and PROPERTY_OUTPUT_FRAMES_PER_BUFFER exist from API 17, so
		// older versions keep -1 for both.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
			return;
		}

		Method getPropMethod = null;
		try{
			// getProperty is resolved by reflection; if the lookup throws, both sample values stay
			// -1.
			getPropMethod = am.getClass().getMethod("getProperty", String.class);
			if(null == getPropMethod){
				return;
			}
		}
		catch(Exception ee){
			return;
		}

		try{
			final String strSampleRate = (String)getPropMethod.invoke(am, AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			// A null result leaves the field unchanged, while a non-numeric string makes parseInt
			// throw and resets it to -1.
			if(null != strSampleRate){
				audioSampleRate = Integer.parseInt(strSampleRate);
			}
		}
		catch(Exception ee){
			audioSampleRate = -1;
		}

		try{
			final String strSampleSize = (String)getPropMethod.invoke(am, AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			if(null != strSampleSize){
				audioSampleBufSize = Integer.parseInt(strSampleSize);
			}
		}
		catch(Exception ee){
			audioSampleBufSize = -1;
		}
	}
}
