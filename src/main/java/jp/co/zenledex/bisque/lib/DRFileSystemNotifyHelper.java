package jp.co.zenledex.bisque.lib;

import android.os.FileObserver;

import java.util.HashMap;

/**
 * 外部プロセスによるFileSystemの更新を通知するクラスです。 FileObserver を使用しているため、内部でネイティブコードとの整合性を上げるためシングルトンとしています。
 * ファイルアクセス時のURLは絶対パスであることに注意してください。
 */
public class DRFileSystemNotifyHelper {

	/**
	 * インスタンス参照を保持します
	 */
	private static DRFileSystemNotifyHelper mInstance = null;

	/**
	 * 初期化済みか保持します
	 */
	private boolean mInitialized = false;

	/**
	 * アクセス中のパスを指定したオブジェクトを保持します。
	 */
	private static HashMap<String, DRFileSystemNotify> mInstMap = null;

	private DRFileSystemNotifyHelper() {
	}

	/**
	 * インスタンスを取得します。
	 * 
	 * @return 有効な DRFileSystemNotifyHelper のインスタンス
	 */
	public static DRFileSystemNotifyHelper getInstance() {
		// Not synchronized, so first use from two threads could build two instances.
		if (mInstance == null) {
			mInstance = new DRFileSystemNotifyHelper();
		}
		return mInstance;
	}

	/**
	 * インスタンスを破棄します。
	 */
	public static void finalization() {
		if (mInstance != null) {
			// Observers in the map are stopped before the map is cleared.
			for (DRFileSystemNotify drNotify : mInstMap.values()) {
				drNotify.stopWatching();
			}
			mInstMap.clear();
			mInstance = null;
		}
	}

	/**
	 * 初期化を行います
	 * 
	 * @return true : 成功 false : 失敗
	 */
	private boolean initInternal() {
		if (!mInitialized) {

			mInstMap = new HashMap<String, DRFileSystemNotify>();
			mInitialized = true;
		}

		return true;
	}

	/**
	 * DRFileSystemNotify を初期化します。
	 * 
	 * @return true : 成功 false : 失敗
	 */
	public static boolean initialize() {

		// 初期化チェック
		if (BQJNIHelper.isInitialized() == false) {
			// 初期化されていない場合エラー
			return false;
		}

		return getInstance().initInternal();
	}

	/**
	 * 監視対象のパスを追加する。
	 * 
	 * @param path
	 *            監視対象に設定するパス
	 */
	public static boolean setPath(String path) {
		boolean result = false;

		// mInstMap is null until initialize succeeds; calling this earlier throws.
		if (mInstMap.containsKey(path)) { // すでに同じpathが設定されているのでエラー
			result = false;
		} else {
			result = getInstance().setPathInternal(path);

		}

		return result;
	}

	/**
	 * 監視対象のパスを追加する。
	 * 
	 * @param path
	 *            監視対象に追加するパス
	 */
	private boolean setPathInternal(String path) {
		boolean result = false;

		// 新しくDRFileSystemNotifyを生成
		DRFileSystemNotify drNotify = new DRFileSystemNotify(path);
		drNotify.startWatching();
		mInstMap.put(path, drNotify);

		result = true;

		return result;
	}

	/**
	 * 監視対象のパスを削除する。
	 * 
	 * @param path
	 *            監視対象を削除するパス
	 */
	public static void unsetPath(String path) {
		// Unknown paths return null from remove and are ignored.
		DRFileSystemNotify bqFileSystemNotify = mInstMap.remove(path);

		if (bqFileSystemNotify != null) {
			bqFileSystemNotify.stopWatching();
		}
	}

	/**
	 * ネイティブに受信を通知します。
	 * 
	 * @param data
	 *            ファイルの更新種別
	 * @param path
	 *            通知の対象のパス
	 */
	static private native void nativeCallbackFuncForReceiveNotify(final String data, final String path);

	/**
	 * FileObserver クラスの拡張クラス。
	 */
	private static class DRFileSystemNotify extends FileObserver {

		private static final String NOTIFY_UPDATE = "NOTIFY_UPDATE";

		private String monitoredPath = "";

		/**
		 * コンストラクタ
		 * 
		 * @param path
		 *            監視対象のパス
		 */
		public DRFileSystemNotify(String path) {
			// This constructor watches all events; onEvent filters them.
			super(path);
			monitoredPath = path;
		}

		/**
		 * コンストラクタ
		 * 
		 * @param path
		 *            監視対象のパス
		 * @param mask
		 *            監視対象とするイベント
		 */
		public DRFileSystemNotify(String path, int mask) {
			super(path, mask);
			monitoredPath = path;

		}

		/**
		 * イベントを契機に呼び出される処理。
		 * 
		 * @param event
		 *            イベントの種類
		 * @param path
		 *            イベントの発生したファイル/ディレクトリのパス
		 */
		@Override
		public void onEvent(int event, String path) {
			switch (event & FileObserver.ALL_EVENTS) {
			case FileObserver.CREATE:
			case FileObserver.DELETE:
				// CREATEかDELETEだけ通知する
				nativeCallbackFuncForReceiveNotify(NOTIFY_UPDATE, monitoredPath);
				break;
			default:
				// Do Nothing.
				break;
			}
		}
	}
}
