/*
 * Operations a host implements to create and drive several web views, each one addressed by an int
 * tag, plus the three callbacks that BQWebView raises on load events. addWebView and
 * requestWebView each come in three forms: a plain URL, a URL with a post body string, and a URL
 * with arrays of header keys and values. BQWebViewDispatcherNotify forwards every operation except
 * the callbacks; BQWebView calls only the callbacks.
 */
package jp.co.zenledex.bisque.lib;

public interface BQWebViewDispatcher {
	/**
	 * _order sets the front-to-back position. _bounces is an int, unlike the boolean in
	 * bouncesWebView, and BQWebView defines BQ_WEBVIEW_BOUNCES_* constants with the values 0, 1
	 * and 2.
	 */
	public abstract boolean addWebView(final int _x, final int _y, final int _width, final int _height,  //座標とサイズ
			final String _url, //URL
			final int _tag, //タグ
			final int _order, //前面順
			final int _bounces, //バウンスフラグ
			final boolean _auth, //認証フラグ
			final String _authUser, //認証用ユーザ
			final String _authPass  //認証用パスワード
			);
	public abstract boolean addWebView(final int _x, final int _y, final int _width, final int _height,  //座標とサイズ
			final String _url,  //URL
			final String _post,			//postData
			final int _tag,				//タグ
			final int _order,			//前面順
			final int _bounces,			//バウンスフラグ
			final boolean _auth,		//認証フラグ
			final String _authUser,		//認証用ユーザ
			final String _authPass		//認証用パスワード
			);
	public abstract boolean addWebView(final int _x, final int _y, final int _width, final int _height,  //座標とサイズ
			final String _url,			//URL
			final String[] _headerKeys, //ヘッダキー
	 		final String[] _headerValues,//ヘッダ値
			final int _tag,				//タグ
			final int _order,			//前面順
			final int _bounces,			//バウンスフラグ
			final boolean _auth,		//認証フラグ
			final String _authUser,		//認証用ユーザ
			final String _authPass		//認証用パスワード
			);
	public abstract void requestWebView(
			final String _url, //URL
			final int _tag, //タグ
			final boolean _auth, //認証フラグ
			final String _authUser, //認証用ユーザ
			final String _authPass  //認証用パスワード
			);
	public abstract void requestWebView(final String _url,	//URL
			final String _post,			//postData
			final int _tag,				//タグ
			final boolean _auth,		//認証フラグ
			final String _authUser,		//認証用ユーザ
			final String _authPass		//認証用パスワード
			);
	public abstract void requestWebView(final String _url,	//URL
			final String[] _headerKeys,	//ヘッダキー
	 		final String[] _headerValues,//ヘッダ値
			final int _tag,				//タグ
			final boolean _auth,		//認証フラグ
			final String _authUser,		//認証用ユーザ
			final String _authPass		//認証用パスワード
			);
	/**
	 * Cookie, cache and view controls are applied to the one view whose tag is given.
	 */
	public abstract void clearCookie(final int _tag);
	public abstract void enableCookie(final boolean _enable, final int _tag);
	public abstract void clearCache(final int _tag);
	public abstract void enableCache(final boolean _enable, final int _tag);	
	public abstract void removeWebView(final int _tag);
	public abstract void setRectWebView(final int _x, final int _y, final int _width, final int _height, final int _tag);
	public abstract void setOrderWebView(final int _order, final int _tag);
	public abstract void enableWebView(final boolean _enable, final int _tag);
	public abstract void reloadWebView(final int _tag);
	public abstract void bouncesWebView(final boolean _enable, final int _tag);
	public abstract void executeJsInWebView(final String _jscode, final int _tag);
	/**
	 * The result is returned as is from BQWebView's shouldOverrideUrlLoading, so true stops the
	 * WebView from loading the URL itself.
	 */
	public abstract boolean callbackForWebViewShouldStartLoadWithRequest(final String url, final int tag);
	public abstract void callbackForWebViewDidFinishLoad(int tag);
	/**
	 * Receives a JSON string with the keys FailingURL and ErrorDescription; no tag is passed, so
	 * it does not say which view failed.
	 */
	public abstract void callbackForWebViewDidFailLoadWithError(String json);
}
