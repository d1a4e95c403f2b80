package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;

/**
 * メインスレッドもしくは描画スレッドに割り込み処理を行うために利用するハンドラー
 * 割り込み処理を行う際に必要となります
 * <p>
 * The handler that is used to perform an interrupt handling in the main thread or the drawing thread
 * This handler is required to perform an interrupt handling
 */
public class HandlerJava {

  /**
   * Null until initialize runs, so getInstance returns null before then.
   */
  private static HandlerJava m_instance = null;
  private Handler m_handler = null;
  private Activity m_activity = null;
  private GLSurfaceView m_surfaceview = null;

  /**
   * シングルトンで管理されるこのクラスのインスタンスを取得します
   * <p>
   * Retrieve an instance of this class that is managed by singleton
   *
   * @return このクラスのインスタンス
   *         The instance of this class
   */
  public static HandlerJava getInstance() {
    return m_instance;
  }

  /**
   * 初期化処理の実行
   *
   * @param activity 背後のアプリケーションコンテキスト
   *                 The background application context
   * @param handler  ハンドラーオブジェクト
   *                 The handler object
   * @param view     サーフェイスビュー
   *                 The surface view
   */
  public static void initialize(Activity activity, Handler handler, GLSurfaceView view) {
    m_instance = new HandlerJava();
    m_instance.m_handler = handler;
    m_instance.m_activity = activity;
    m_instance.m_surfaceview = view;
  }

  /**
   * 描画スレッドへの割り込み処理を有功にするかを返します
   * <p>
   * Returns whether the interrupt handling to the drawing thread is activated
   *
   * @return true ...有効にする
   *         true...enables it
   *         false...無効にする
   *         false...disables it
   */
  public boolean enableRunOnGLThread() {
    // Callers should check this before runOnGLThread, which does not check for a missing view.
    return m_surfaceview != null;
  }

  /**
   * UI スレッドへの割り込み処理を有効にするかを返します
   * <p>
   * Returns whether the interrupt handling to the UI thread is activated
   *
   * @return true ...有効にする
   *         true...enables it
   *         false...無効にする
   *         false...disables it
   */
  public boolean enableRunOnUIThread() {
    // Callers should check this before runOnUIThread, which does not check for a missing handler.
    return m_handler != null;
  }

  /**
   * アクティビティを取得します
   * <p>
   * Retrieves an activity
   *
   * @return アクティビティ
   *         The activity
   */
  public Activity getActivity() {
    return m_activity;
  }

  /**
   * GL スレッドに割り込み処理を行います
   * <p>
   * Performs an interrupt handling to the GL thread
   *
   * @param task 割り込み処理
   *             The interrupt handling
   */
  public void runOnGLThread(Runnable task) {
    // The task runs later on the GL render thread, not immediately.
    m_surfaceview.queueEvent(task);
  }

  /**
   * UI スレッドに割り込み処理を行います
   * <p>
   * Performs an interrupt handling to the UI thread
   *
   * @param task 割り込み処理
   *             The interrupt handling
   */
  public void runOnUIThread(Runnable task) {
    m_handler.post(task);
  }

}
