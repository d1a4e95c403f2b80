package jp.co.zenledex.bisque.lib;

/**
 * ライブラリの独立性を担保するために利用するようインターフェース
 * <p>
 * Secures the objectivity of the library.
 */
public interface IndependenceHandler {
  /**
   * IndependenceException が発生した場合にコールバックされます
   * <p>
   * Performs a callback in the event of an IndependenceException.
   */
  public void independence(String msg);
}
