/*
 * Loads the native library misusl and declares its functions as native methods. The Java code only
 * decides where the library is loaded from, and forwards Lmc to a private native method with
 * ALERT_STR added as the last argument. A constructor must load the library before any native
 * method is called, or the call throws UnsatisfiedLinkError.
 */
package com.linecorp.mobilesec.litmus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.File;

public class LitmusLine {
	
	public static String ALERT_STR = "The game data has not been installed correctly.\nPlease reinstall after deleting the app. ";
	public static String LITMUS_KEY = "result";
	
	/**
	 * The values are distinct powers of two (1, 2, 16, 64), so they OR together into one opt mask
	 * without overlap. For example, OPT_CHECK_ROOT | OPT_CHECK_INTEG gives 65.
	 */
	public static class Func_Opt {  
		public static final int OPT_CHECK_ROOT     = 1;
		public static final int OPT_CHECK_CHEAT    = 2;
		public static final int OPT_CHECK_EMULATOR = 16;
		public static final int OPT_CHECK_INTEG    = 64;
	}
	
	public static final int LGC = 1000;
	public static final int GAME_RANGERS = 1001;
	
	public LitmusLine()
	{
		System.loadLibrary("misusl");
	}
	
	/**
	 * Loads packageLibName + "/vsns/mssl/libmisusl.so" when that file exists, and otherwise loads
	 * by name from the app's library path. If loading the file fails with UnsatisfiedLinkError, it
	 * falls back to the by-name load, which can throw in turn.
	 */
	public LitmusLine(String packageLibName)
	{
		try
		{
			File file = new File(packageLibName + "/vsns/mssl/libmisusl.so");
			if(file.exists())
			{
				System.load(packageLibName + "/vsns/mssl/libmisusl.so");
			}
			else
			{
				System.loadLibrary("misusl");
			}
		}
		catch(UnsatisfiedLinkError e)
		{
			
			System.loadLibrary("misusl");
		}
	}

    public native int    getPver();
    public native void   setGameVersion(String gameVer);
    public native void   setGameUDID(String gameId);
    public native void   setGameUserID(Context ctx, String userid);
	public native int    CheckMobizen(Context mCtx);
	public native int    LitmusInit(Context mCtx);
	public native int	 LitmusTestInit(Context mCtx);
	public native void   LitmusFree();
	public native int    LitmusUpdate(Context mCtx);
	public native boolean  CheckAdb();
	public native boolean CheckAvd(Context mCtx);
	public native int    getVersion();
	private native void   eueu7abedsssfee32vcafbvneuaiobevneuvhwuweueu7abedvcafbayhkevhayhkeaiobewuw(Context ctx, Activity activity, Handler startHandler, Handler endHandler, int opt, int srvType, String alert);
	/**
	 * Passes the activity both as Context and as Activity. It also passes ALERT_STR, which is
	 * public and non-final, so its current value at call time is what is sent.
	 */
	public void Lmc(Activity activity, Handler startHandler, Handler endHandler, int opt, int srvType){
		Context ctx = activity;
		eueu7abedsssfee32vcafbvneuaiobevneuvhwuweueu7abedvcafbayhkevhayhkeaiobewuw(ctx, activity, startHandler, endHandler, opt, srvType, LitmusLine.ALERT_STR);
	}
	
}
