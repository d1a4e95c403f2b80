/*
 * Plays one video in a VideoView that is created on demand and added to the supplied
 * RelativeLayout at a stored rectangle, and tells native code when playback starts and finishes.
 * setFile or setUri, plus setRect, must be called before play(), which builds the view; playback
 * itself begins later, in the prepared listener. onSuspend saves the position and pause state and
 * then tears the view down through stop(). onResume rebuilds the view through play(), which seeks
 * back and restores the pause state. Neither the suspend nor the resume step sends a native
 * callback.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class DRMoviePlayer {

  /**
   * 再生終了通知
   * <p>
   * Issue a play-finished notification
   */
  public static native void nativeCallbackMovieFinished();

  /**
   * 再生開始通知
   * <p>
   * Issue a play-start notification
   */
  public static native void nativeCallbackMovieStarted();

  private boolean m_isPaused = false;
  private String m_source = null;
  private Uri m_uri = null;
  private int m_x = 0;
  private int m_y = 0;
  private int m_width = 0;
  private int m_height = 0;
  /**
   * Set by onSuspend and cleared in the prepared listener; while it is true, stop() skips the
   * finished callback and onPrepared skips the started callback.
   */
  private boolean m_isSuspendSequence = false;
  private boolean m_isPausedOnSuspend = false;
  /**
   * -1 means no saved position; it is filled on suspend and reset once the prepared listener has
   * seeked to it.
   */
  private int m_posOnPause = -1;
  private VideoView m_videoView = null;
  private Activity m_context = null;
  private RelativeLayout m_layout = null;

  /**
   * コンストラクタ
   *
   * @param context 背後のアプリケーション
   *                The application in the background
   * @param layout  ムービーを表示するためのレイアウト
   *                The layout for displaying a movie
   */
  public DRMoviePlayer(Activity context, RelativeLayout layout) {
    m_context = context;
    m_layout = layout;
  }

  public boolean isPaused() {
    return m_isPaused;
  }

  /**
   * True whenever a view exists, including while paused or still preparing.
   */
  public boolean isPlaying() {
    return m_videoView != null;
  }

  public void onResume() {
    // Replays only after an onSuspend that found a live view; otherwise resuming does nothing.
    if (m_isSuspendSequence) {
      play();
    }
  }

  public void onSuspend() {
    if (m_videoView != null) {
      m_isSuspendSequence = true;
      // Pause state and position must be captured before stop(), which resets m_isPaused to false
      // and discards the view.
      m_isPausedOnSuspend = this.isPaused();
      m_posOnPause = m_videoView.getCurrentPosition();
      this.stop();
    }
  }

  public boolean pause() {
    boolean ret = false;

    if (m_videoView != null) {
      // When the view cannot pause, nothing changes and false is returned.
      if (m_videoView.canPause()) {
        m_videoView.pause();
        m_isPaused = true;
        ret = true;
      }
    }

    return ret;
  }

  public boolean play() {
    boolean ret = true;

    // An existing view resumes in place, so no prepare step and no started callback occur.
    if (m_videoView != null) {
      m_videoView.start();
      m_isPaused = false;
    } else {
      // Returns true even though playback starts asynchronously; false only when neither a path
      // nor a URI is set.
      if (m_source != null || m_uri != null) {
        m_videoView = new VideoView(m_context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(m_width, m_height);
        params.leftMargin = m_x;
        params.topMargin = m_y;
        m_videoView.setLayoutParams(params);
        m_layout.addView(m_videoView, params);
        m_videoView.setZOrderOnTop(true);
        m_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            if (m_isSuspendSequence) {
              // Restores the position saved by onSuspend before the pause state is reapplied.
              m_videoView.seekTo(m_posOnPause);
              m_posOnPause = -1;

              if (m_isPausedOnSuspend) {
                m_videoView.pause();
              } else {
                m_videoView.start();
              }

              m_isPaused = m_isPausedOnSuspend;
            } else {
              m_videoView.start();
              m_isPaused = false;
            }

            if (!m_isSuspendSequence) {
              DRMoviePlayer.nativeCallbackMovieStarted();
            }

            // Clearing both flags here lets later stop and prepare cycles send callbacks again.
            m_isPausedOnSuspend = false;
            m_isSuspendSequence = false;
          }
        });

        m_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            // On natural completion, stop() removes the view and sends the finished callback.
            DRMoviePlayer.this.stop();
          }
        });

        // The path wins over the URI; setFile clears the URI, and setUri clears the path.
        if (m_source != null) {
          m_videoView.setVideoPath(m_source);
        } else if (m_uri != null) {
          m_videoView.setVideoURI(m_uri);
        }
      } else {
        ret = false;
      }
    }

    return ret;
  }

  public boolean setFile(String source) {
    boolean ret = true;
    m_source = source;
    m_uri = null;

    return ret;
  }

  public boolean setRect(int x, int y, int width, int height) {
    boolean ret = true;
    m_x = x;
    m_y = y;
    m_width = width;
    m_height = height;

    return ret;
  }

  public boolean setUri(String uri) {
    boolean ret = true;
    m_source = null;

    // A null uri clears the path but leaves any earlier URI in place, and returns false.
    if (uri == null) {
      ret = false;
    } else {
      m_uri = Uri.parse(uri);
    }

    return ret;
  }

  public boolean stop() {
    boolean ret = false;

    if (m_videoView != null) {
      m_videoView.stopPlayback();
      // Removing and nulling the view makes isPlaying false and forces the next play() to build a
      // fresh view.
      m_layout.removeView(m_videoView);
      m_videoView = null;
      m_isPaused = false;

      if (!m_isSuspendSequence) {
        DRMoviePlayer.nativeCallbackMovieFinished();
      }

      ret = true;
    }

    return ret;
  }

}
