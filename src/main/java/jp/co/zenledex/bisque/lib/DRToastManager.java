package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.os.Handler;

/**
 * トーストを管理するクラス
 * <p>
 * A class that manages toasts
 */
public class DRToastManager {

  private static DRToastManager m_instance = null;
  private Handler m_handler = null;
  private DRToast m_toast = null;

  /**
   * 初期化処理の実行
   *
   * @param context 背後のアプリケーションコンテキスト
   *                The background application context
   * @param handler ハンドラーオブジェクト
   *                The handler object
   */
  public static void initialize(Activity context, Handler handler) {
    // Calling again replaces the instance and its handler.
    m_instance = new DRToastManager();
    m_instance.m_handler = handler;
    m_instance.m_toast = new DRToast(context);
  }

  /**
   * 画面にトーストを表示します
   *
   * @param message 表示するメッセージ
   *                The message to display
   * @param anchor  表示位置 @see DRToast.ANCHOR_POS
   *                The display position {@see DRToast.ANCHOR_POS}
   * @param showTime 表示期間 @see DRToast.SHOW_TIME
   *                 The display period {@see DRToast.SHOW_TIME}
   */
  public static void showMessage(final String message, int anchor, int showTime) {
    // Silently dropped before initialize.
    if (m_instance != null) {
      // Converted on the caller's thread so the runnable captures only final values.
      final DRToast.ANCHOR_POS anchorValue = DRToast.ANCHOR_POS.toEnum(anchor);
      final DRToast.SHOW_TIME showTimeValue = DRToast.SHOW_TIME.toEnum(showTime);
      m_instance.m_handler.post(new Runnable() {
        public void run() {
          m_instance.m_toast.showMessage(message, anchorValue, showTimeValue);
        }
      });
    }
  }

}
