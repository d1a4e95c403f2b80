package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * トーストを管理するクラス
 * <p>
 * A class that manages toasts
 */
public class DRToast {

  /**
   * 表示位置を指定するのに利用する enum
   * <p>
   * enums used to specify the display position
   */
  public enum ANCHOR_POS {
    /**
     * 上端
     * <p>
     * Top edge
     */
    TOP(0),

    /**
     * 中央
     * <p>
     * Center
     */
    CENTER(1),

    /**
     * 下端
     * <p>
     * Bottom edge
     */
    BOTTOM(2),;

    private int m_value = 0;

    private ANCHOR_POS(int value) {
      m_value = value;
    }

    /**
     * Unknown values fall back to TOP; for example 7 gives TOP.
     */
    public static ANCHOR_POS toEnum(int value) {
      ANCHOR_POS ret = ANCHOR_POS.TOP;

      for (ANCHOR_POS e : ANCHOR_POS.values()) {
        if (e.getValue() == value) {
          ret = e;
          break;
        }
      }

      return ret;
    }

    public int getValue() {
      return m_value;
    }
  }

  /**
   * 表示時間を指定するのに利用する enum
   * <p>
   * enums used to specify the display time
   */
  public enum SHOW_TIME {
    /**
     * 短い
     * <p>
     * Short
     */
    SHORT(0),

    /**
     * 長い
     * <p>
     * Long
     */
    LONG(1),;

    private int m_value = 0;

    private SHOW_TIME(int value) {
      m_value = value;
    }

    /**
     * Unknown values fall back to SHORT, so only 1 selects LONG.
     */
    public static SHOW_TIME toEnum(int value) {
      SHOW_TIME ret = SHOW_TIME.SHORT;

      for (SHOW_TIME e : SHOW_TIME.values()) {
        if (e.getValue() == value) {
          ret = e;
          break;
        }
      }

      return ret;
    }

    public int getValue() {
      return m_value;
    }
  }

  private Activity m_context = null;

  /**
   * コンストラクタ
   * <p>
   * Constructor
   *
   * @param context 背後のアプリケーション
   *                The application in the background
   */
  public DRToast(Activity context) {
    m_context = context;
  }

  /**
   * Must run on a thread that can show a toast; the manager posts it through its handler.
   */
  public void showMessage(String message, ANCHOR_POS pos, SHOW_TIME showTime) {
    // Any value other than LONG maps to the short duration.
    int duration = showTime == SHOW_TIME.LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    Toast toast = Toast.makeText(m_context, message, duration);

    // A null pos throws NullPointerException at this switch.
    switch (pos) {
      case TOP:
        toast.setGravity(Gravity.TOP, 0, 0);
        break;
      case BOTTOM:
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        break;
      case CENTER:
        toast.setGravity(Gravity.CENTER, 0, 0);
        break;
      default:
        toast.setGravity(Gravity.TOP, 0, 0);
        break;
    }

    toast.show();
  }

}
