/*
 * Static facade over a single DRMoviePlayer that initialize creates; before initialize, every call
 * returns false or does nothing. play, pause, stop, onResume and onSuspend are posted to the
 * supplied Handler and run on its thread, so their true result only means the request was queued.
 * The setters and queries call the player directly on the caller's thread.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

public class DRMoviePlayerManager {

  private static DRMoviePlayerManager m_instance = null;
  private Handler m_handler = null;
  private DRMoviePlayer m_player = null;

  /**
   * Calling this again replaces the instance and its player; the old player's view is not stopped
   * here.
   */
  public static void initialize(Activity context, Handler handler, RelativeLayout layout) {
    m_instance = new DRMoviePlayerManager();
    m_instance.m_handler = handler;
    m_instance.m_player = new DRMoviePlayer(context, layout);
  }

  public static boolean isPaused() {
    return m_instance == null ? false : m_instance.m_player.isPaused();
  }

  public static boolean isPlaying() {
    return m_instance == null ? false : m_instance.m_player.isPlaying();
  }

  /**
   * onResume 時に実行します
   * <p>
   * Executes the onResume event.
   */
  public static void onResume() {
    if (m_instance != null) {
      m_instance.m_handler.post(new Runnable() {
        public void run() {
          // m_instance is read when the runnable runs, so a re-initialize in between routes the
          // call to the new player.
          m_instance.m_player.onResume();
        }
      });
    }
  }

  /**
   * onSuspend 時に実行します
   * <p>
   * Executes the onSuspend event
   */
  public static void onSuspend() {
    if (m_instance != null) {
      m_instance.m_handler.post(new Runnable() {
        public void run() {
          m_instance.m_player.onSuspend();
        }
      });
    }
  }

  public static boolean pause() {
    boolean ret = false;

    if (m_instance == null) {
      ret = false;
    } else {
      // True is returned before the posted pause runs, and the player's own result is discarded.
      ret = true;
      m_instance.m_handler.post(new Runnable() {
        public void run() {
          m_instance.m_player.pause();
        }
      });
    }

    return ret;
  }

  public static boolean play() {
    boolean ret = false;

    if (m_instance == null) {
      ret = false;
    } else {
      ret = true;
      m_instance.m_handler.post(new Runnable() {
        public void run() {
          m_instance.m_player.play();
        }
      });
    }

    return ret;
  }

  public static boolean setFile(String source) {
    // Runs immediately; a play posted afterwards reads the path when it executes.
    return m_instance == null ? false : m_instance.m_player.setFile(source);
  }

  public static boolean setRect(float x, float y, float width, float height) {
    // The float casts truncate toward zero, e.g. 10.9 becomes 10 and -0.5 becomes 0.
    return m_instance == null ? false : m_instance.m_player.setRect((int) x, (int) y, (int) width, (int) height);
  }

  public static boolean setUri(String uri) {
    return m_instance == null ? false : m_instance.m_player.setUri(uri);
  }

  public static boolean stop() {
    boolean ret = false;

    if (m_instance == null) {
      ret = false;
    } else {
      ret = true;
      m_instance.m_handler.post(new Runnable() {
        public void run() {
          m_instance.m_player.stop();
        }
      });
    }

    return ret;
  }

}
