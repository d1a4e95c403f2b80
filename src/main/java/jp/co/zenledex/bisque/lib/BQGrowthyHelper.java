/*
 * Routes the game's analytics calls through a lazily created singleton that holds an
 * IGrowthyPolicy; the static pass-through methods hand their arguments unchanged to the policy
 * from getPolicy(). The constructor installs RealGrowthyPolicy, which forwards to GrowthyManager,
 * and SimpleLogGrowthyPolicy is a second implementation of the same interface. With the real
 * policy, initialize() or login() must run before the start, stop, profile, tracking or flush
 * calls, because those use the manager reference that only those two calls set.
 */
package jp.co.zenledex.bisque.lib;

import android.util.Log;

import com.linecorp.common.android.growthy.GrowthyManager;

public class BQGrowthyHelper {
	public static final String TAG = "BQGrowthyHelper";

	////////////////////////////////////////////////////////////////////////////////////
	// BQGrowthyHelper singleton
	private static BQGrowthyHelper instance = null;
	/**
	 * On first creation it checks that the four LoginType constants have exactly the values 0 to 3
	 * tested below, since login() passes the login type on as a bare int. A mismatch throws
	 * AssertionError from that first call only: instance is assigned before the checks, so later
	 * calls return it without checking.
	 */
	public static BQGrowthyHelper getInstance()
	{
		if (instance == null) {
			instance = new BQGrowthyHelper();
			if (GrowthyManager.LoginType.LINE_LOGIN.getValue()   != 0) throw new AssertionError("check login type enum");
			if (GrowthyManager.LoginType.GUEST_LOGIN.getValue()  != 1) throw new AssertionError("check login type enum");
			if (GrowthyManager.LoginType.OTHER_LOGIN.getValue()  != 2) throw new AssertionError("check login type enum");
			if (GrowthyManager.LoginType.BEFORE_LOGIN.getValue() != 3) throw new AssertionError("check login type enum");
		}
		return instance;
	}
	////////////////////////////////////////////////////////////////////////////////////
	private IGrowthyPolicy policy = null;
	/**
	 * RealGrowthyPolicy is an inner class, so it can be constructed here inside an instance;
	 * policy is private and assigned only here, so getPolicy() returns this same object for the
	 * singleton's lifetime.
	 */
	private BQGrowthyHelper() 
	{
		this.policy = new RealGrowthyPolicy();
	}
	/**
	 * Each pass-through below resolves the policy through this on every call, so they all share
	 * the single instance.
	 */
	public static IGrowthyPolicy getPolicy() {
		return getInstance().policy;
	}
	
	// pass-through methods

	public static void initialize() {
		// With the real policy this fetches the manager using only a context; login() fetches it
		// again with the user id and type, replacing that reference.
		getPolicy().initialize();
	}

	/**
	 * a_szMid arrives in the policy as teamId; a_zLoginType must be one of the LoginType values
	 * checked in getInstance().
	 */
	public static void login(String a_szMid, int a_zLoginType ) {
		getPolicy().login(a_szMid, a_zLoginType);
	}

	public static void sendProfile(String a_szJson, boolean a_bClean) {
		getPolicy().sendProfile(a_szJson, a_bClean);
	}

	public static void start() {
		getPolicy().start();
	}
	
	public static void stop() {
		getPolicy().stop();
	}
	
	public static void trackCustomEvent(String a_szEventName, String a_szProperty) {
		getPolicy().trackCustomEvent(a_szEventName, a_szProperty);
	}

	public static void trackPresentReceivedEventFromAdmin(String a_szAdminMid, String a_szItemCode) {
		getPolicy().trackPresentReceivedEventFromAdmin(a_szAdminMid, a_szItemCode);
	}

	public static void trackPresentReceivedEventFromUser(String a_szMyMid, String a_szFromMid, String a_szItemCode) {
		getPolicy().trackPresentReceivedEventFromUser(a_szMyMid, a_szFromMid, a_szItemCode);
	}

	public static void trackPresentSentEvent(String a_szMyMid, String a_szToMid, String a_szItemCode) {
		getPolicy().trackPresentSentEvent(a_szMyMid, a_szToMid, a_szItemCode);
	}
	
	public static void trackSequentialEvent(String a_szSeqName, String a_szSeqValue) {
		getPolicy().trackSequentialEvent(a_szSeqName, a_szSeqValue);
	}

	public static void flushAllEvents() { 
		getPolicy().flushAllEvents();
	}

	public static void flushCustomEvents() {
		getPolicy().flushCustomEvents();
	}
	
	public static void flushPresentReceivedEvents() {
		getPolicy().flushPresentReceivedEvents();
	}
	
	public static void flushPresentSentEvents() {
		getPolicy().flushPresentSentEvents();
	}

	public static void flushSequentialEvents() {
		getPolicy().flushSequentialEvents();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////    
	/** Calls the GrowthyManager instance directly. */
	public class RealGrowthyPolicy implements IGrowthyPolicy
	{
		/**
		 * Null until initialize() or login() runs; every other method here dereferences it, so
		 * calling them earlier throws NullPointerException.
		 */
		private GrowthyManager mgr = null;

		@Override
		public void initialize() {
			mgr = GrowthyManager.getInstance(BQJNIHelper.getActivity().getApplicationContext());
		}

		@Override
		public void login(String teamId, int loginType) {
			// Replaces any manager fetched by initialize() with one bound to this id and login
			// type.
			mgr = GrowthyManager.getInstance(BQJNIHelper.getActivity().getApplicationContext(), teamId, loginType);
		}

		@Override
		public void sendProfile(String json, boolean isClean) {
			mgr.sendProfile(json,isClean);
		}

		@Override
		public void start() {
			mgr.start();
		}

		@Override
		public void stop() {
			mgr.stop();
		}

		@Override
		public void trackCustomEvent(String event, String trackData) {
			mgr.trackCustomEvent(event, trackData);
		}

		@Override
		public void trackPresentReceivedEventFromAdmin(String proId, String teamId) {
			// Arguments pass through by position: the interface's admin id and item code arrive
			// here as proId and teamId.
			mgr.trackPresentReceivedEventFromAdmin(proId, teamId);
		}

		@Override
		public void trackPresentReceivedEventFromUser(String proId, String teamId, String excuterId) {
			// By position, my id, sender id and item code arrive as proId, teamId and excuterId.
			mgr.trackPresentReceivedEventFromUser(proId, teamId, excuterId); 
		}

		@Override
		public void trackPresentSentEvent(String proId, String teamId, String targetId) {
			// By position, my id, receiver id and item code arrive as proId, teamId and targetId.
			mgr.trackPresentSentEvent(proId, teamId, targetId);
		}

		@Override
		public void trackSequentialEvent(String sequenceId, String stepId) {
			mgr.trackSequentialEvent(sequenceId, stepId);
		}

		@Override
		public void flushAllEvents() {
			mgr.flushAllEvents();
		}

		@Override
		public void flushCustomEvents() {
			mgr.flushCustomEvents();
		}

		@Override
		public void flushPresentReceivedEvents() {
			mgr.flushPresentReceivedEvents();
		}

		@Override
		public void flushPresentSentEvents() {
			mgr.flushPresentSentEvents();
		}

		@Override
		public void flushSequentialEvents() {
			mgr.flushSequentialEvents();
		}
	}

	////////////////////////////////////////////////////////////
	public interface IGrowthyPolicy {
		public void initialize();
		public void login( String a_szMid, int a_zLoginType );
		public void sendProfile(String a_szJson, boolean a_bClean);
		public void start();
		public void stop();
		public void trackCustomEvent( String a_szEventName, String a_szProperty );
		public void trackPresentReceivedEventFromAdmin( String a_szAdminMid, String a_szItemCode );
		public void trackPresentReceivedEventFromUser( String a_szMyMid, String a_szFromMid, String a_szItemCode );
		public void trackPresentSentEvent( String a_szMyMid, String a_szToMid, String a_szItemCode );
		public void trackSequentialEvent( String a_szSeqName, String a_szSeqValue );
		public void flushAllEvents();
		public void flushCustomEvents();
		public void flushPresentReceivedEvents();
		public void flushPresentSentEvents();
		public void flushSequentialEvents();
	}
	////////////////////////////////////////////////////////////
	/** 
	 * This policy does not call the library; it only writes each call to the Android log.
	 */
	public class SimpleLogGrowthyPolicy implements IGrowthyPolicy
	{
		/**
		 * A tag separate from the outer class's TAG, so these lines can be filtered on their own.
		 */
		public static final String TAG = "SimpleLogGrowthy";

		@Override
		public void initialize() {
			Log.v(TAG, "initialize");
		}

		@Override
		public void login(String teamId, int loginType) {
			// The first argument is printed under the label userId.
			Log.v(TAG, "login userId=" + teamId + "/" + "type=" + Integer.toString(loginType) );
		}

		@Override
		public void sendProfile(String json, boolean isClean) {
			// The boolean is printed under the label isUpdate.
			Log.v(TAG, "sendProfile json=" + json + "/" + "isUpdate=" + Boolean.toString(isClean) );
		}

		@Override
		public void start() {
			Log.v(TAG, "start");
		}

		@Override
		public void stop() {
			Log.v(TAG, "stop");
		}

		@Override
		public void trackCustomEvent(String event, String trackData) {
			Log.v(TAG, "trackCustomEvent eventName=" + event + "/" + "json=" + trackData);
		}

		@Override
		public void trackPresentReceivedEventFromAdmin(String proId, String teamId) {
			Log.v(TAG, "trackPresentReceivedEventFromAdmin content=" + proId + "/" + "tag=" + teamId); 
		}

		@Override
		public void trackPresentReceivedEventFromUser(String proId, String teamId, String excuterId) {
			// Arguments are printed in order under the labels fromMid, content and tag.
			Log.v(TAG, "trackPresentReceivedEventFromUser fromMid=" + proId + "/" + "content=" + teamId + "/" + "tag=" + excuterId);  
		}

		@Override
		public void trackPresentSentEvent(String proId, String teamId, String targetId) {
			Log.v(TAG, "trackPrsentSentEvent mid=" + proId + "/" + "content=" + teamId + "/" + "tag=" + targetId); 
		}

		@Override
		public void trackSequentialEvent(String sequenceId, String stepId) {
			Log.v(TAG, "trackSequentialEvent seqName=" + sequenceId + "/" + "seqValue=" + stepId);
		}

		@Override
		public void flushAllEvents() {
			Log.v(TAG, "flushAllEvents");
		}

		@Override
		public void flushCustomEvents() {
			Log.v(TAG, "flushCustomEvents");
		}

		@Override
		public void flushPresentReceivedEvents() {
			Log.v(TAG, "flushPresentReceivedEvents");
		}

		@Override
		public void flushPresentSentEvents() {
			Log.v(TAG, "flushPresentSentEvents");
		}

		@Override
		public void flushSequentialEvents() {
			Log.v(TAG, "flushSequentialEvents");
		}
	}
}
