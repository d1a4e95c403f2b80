/*
 * Holds Twitter OAuth and posting state in one lazily created instance, reached through static
 * methods, several of which delegate to private instance counterparts. initialize succeeds only
 * once the JNI helper reports it is initialized, and then marks the instance initialized. HTTP
 * timeouts live in static fields, so they survive finalization, which only drops the instance.
 * Native callbacks are declared for token, status and error results.
 */
package jp.co.zenledex.bisque.lib;

/**
 * Twitterのヘルパークラス.
 *
 */
public class BQTwitterHelper {
	
	private String mRequestToken = "";
	private String mRequestTokenSecret = "";
	private boolean mInitialized = false;
	private String mMediaFile = "";
	private String mAccessToken = "";
	private String mAccessTokenSecret = "";
	private String mConsumerKey = "";
	private String mConsumerSecret = "";
	private String mCallbackURL = "";
	private String mVerifier = "";
	/**
	 * Whether an authorization browser is open; reached only through the static accessors, which
	 * go through getInstance.
	 */
	private boolean m_executing_browser = false;
	/**
	 * Default connection and read timeouts; static, so setHttpTimeout changes them for the whole
	 * process and the values survive finalization.
	 */
	private static int http_connection_timeout = 20000;
	private static int http_read_timeout = 120000;
	
	/**
	 * Singleton instance, created by the first getInstance call and dropped by finalization.
	 */
	private static BQTwitterHelper self = null;
	
	private BQTwitterHelper(){
	}
	private void setExecutingBrowserInternal( boolean _executing ) {
		m_executing_browser = _executing;
	}
	private boolean isExecutingBrowserInternal() {
		return m_executing_browser;
	}
	/**
	 * getInstance creates the instance if needed, so this works even before initialize has been
	 * called.
	 */
	public static void setExecutingBrowser( boolean _executing ) {
		BQTwitterHelper.getInstance().setExecutingBrowserInternal(_executing);
	}
	public static boolean isExecutingBrowser() {
		return BQTwitterHelper.getInstance().isExecutingBrowserInternal();
	}
	
	private String getVerifierInternal() {
		return mVerifier;
	}
	/**
	 * Reads mVerifier from the singleton, creating the instance first if none exists.
	 */
	public static String getVerifier() {
		return BQTwitterHelper.getInstance().getVerifierInternal();
	}
	public static void setVerifier(final String _verifier) {
	}
	private void setVerifierInternal(final String _verifier) {
		this.mVerifier = _verifier;
	}
	public static void gotOAuthVerifier(final String _verifier) {
		BQTwitterHelper.getInstance().gotOAuthVerifierInternal(_verifier);
	}
	private void gotOAuthVerifierInternal(final String _verifier) {
		
	}
	
	/**
	 * インスタンスの取得.
	 * @return インスタンス
	 */
	public static BQTwitterHelper getInstance() {
		// After finalization the next call builds a fresh instance, with every field back to its
		// initial value.
		if (self == null) {
			self = new BQTwitterHelper();
		}
		return self;
	}
	
	/**
	 * 解放.
	 */
	public static void finalization() {
		// Only drops the reference: a caller that kept the old instance still sees it, while
		// getInstance will build a new one.
		if (self != null) {
			self = null;
		}
	}
	
	/**
	 * インスタンスを初期化(singleton用).
	 * @return 成功:true, 失敗:false
	 */
	private boolean initInternal() {
		// Repeated calls are harmless: the flag is set once and the method returns true every
		// time.
		if (mInitialized == false) {
			mInitialized = true;
		}
		return true;
	}
	
	/**
	 * No range check is made; both values are stored as given.
	 */
	public static void setHttpTimeout(final int _connection, final int _read ) {
		http_connection_timeout = _connection;
		http_read_timeout = _read;
	}
	
	public static boolean initialize() {
		// Returns false without creating the instance while the JNI helper is not ready, so
		// initialize can be retried later.
		if (BQJNIHelper.isInitialized() == false) {
			return false;
		}
		
		return BQTwitterHelper.getInstance().initInternal();
	}
	
	public static void setConsumerKey( String _key, String _secret ) {
	}
	private void setConsumerKeyInternal( String _key, String _secret ) {
	}
	
	public static void setAccessToken( String _token, String _secret ) {
	}
	private void setAccessTokenInternal( String _token, String _secret ) {
	}
	
	public static void refreshAuthorization() {
		BQTwitterHelper.getInstance().refreshAuthorizationInternal();
	}
	private void refreshAuthorizationInternal() {
	}
	
	/**
	 * An instance method, unlike its neighbours, so callers must go through getInstance().
	 */
	public String getCallbackURL() {
		return mCallbackURL;
	}
	public static void getOAuthRequestToken( String _callback ) {
	}
	private void getOAuthRequestTokenInternal( String _callback ) {
	}
	
	public static void openAuthorizeURL( String _requestToken ) {
		BQTwitterHelper.getInstance().openAuthorizeURLInternal(_requestToken);
	}
	private void openAuthorizeURLInternal( String _requestToken ) {
	}
	
	public static void closeAuthorizeURL() {
	}
	private void closeAuthorizeURLInternal() {
	}
	
	public static void getOAuthAccessToken( String _requestToken, String _requestTokenSecret, String _verifier ) {
	}
	private void getOAuthAccessTokenInternal( String _requestToken, String _requestTokenSecret, String _verifier ) {
	}
	
	public static void updateStatus(String _media) {
	}
	private void updateStatusInternal(boolean _with_media, String _message, String _media) {
	}
	
	public static void updateStatusWithMedia(String _message, String _media) {
	}
	
	
	/**
	 * Callbacks for the OAuth, status and error steps, implemented outside Java through JNI.
	 */
	public static native void nativegotOAuthRequestToken( String _token, String _secret, String _authorize_token_url );
	public static native void nativecloseAuthorizeURL();
	public static native void nativegotOAuthAccessToken( String _screen_name, String _access_token_secret );
	public static native void nativeonException( String _api_name, int _status_code, int _request_type, String _json_str , boolean _fatal);
	public static native void nativeupdatedStatus();
	public static native void nativeupdatedStatusWithMedia();
	public static native void nativegotOAuthVerifier( final String _verifier );
	
};
