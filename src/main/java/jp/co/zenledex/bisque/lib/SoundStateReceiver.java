/*
 * Watches ringer-mode and volume broadcasts, compares them with values stored through BQJNIHelper,
 * and forwards silent-mode transitions; nothing happens before the helper is initialized.
 */
package jp.co.zenledex.bisque.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class SoundStateReceiver extends BroadcastReceiver {

  public static String ringerModeToStr(int mode) {
    String ret = null;

    switch (mode) {
      case AudioManager.RINGER_MODE_SILENT:
        ret = "RINGER_MODE_SILENT";
        break;
      case AudioManager.RINGER_MODE_NORMAL:
        ret = "RINGER_MODE_NORMAL";
        break;
      case AudioManager.RINGER_MODE_VIBRATE:
        ret = "RINGER_MODE_VIBRATE";
        break;
      default:
        // Unmapped modes keep their number, e.g. 5 becomes UNKNOWN<5>.
        ret = "UNKNOWN<" + mode + ">";
        break;
    }

    return ret;
  }

  public void onReceive(Context context, Intent intent) {
    if (BQJNIHelper.isInitialized()) {
      AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

      if (intent.getAction().equals("android.media.RINGER_MODE_CHANGED")) {
        int lastRingerMode = BQJNIHelper.getLastAudioRingMode();
        int ringerMode = manager.getRingerMode();

        // The new mode is stored before comparing, so the next broadcast compares against it.
        BQJNIHelper.setLastAudioRingMode(ringerMode);

        // Only moves into or out of silent fire; normal to vibrate just updates the stored mode.
        if (lastRingerMode != AudioManager.RINGER_MODE_SILENT && ringerMode == AudioManager.RINGER_MODE_SILENT) {
          BQJNIHelper.enterAudioSilentMode();
        } else if (lastRingerMode == AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_SILENT) {
          BQJNIHelper.leaveAudioSilentMode();
        }
      } else if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
        int lastVolume = BQJNIHelper.getLastAudioVolume();
        int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Only the music stream volume is tracked, and an unchanged value skips the write.
        if (lastVolume != volume) {
          BQJNIHelper.setLastAudioVolume(volume);
        }
      }
    }
  }
}
