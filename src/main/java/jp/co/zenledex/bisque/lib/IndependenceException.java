package jp.co.zenledex.bisque.lib;

/**
 * ライブラリの独立性を担保するために利用する例外クラス
 * <p>
 * The exception class that is used to secure the objectivity of the library
 */
public class IndependenceException extends RuntimeException {

  public IndependenceException() {
    super();
  }

  public IndependenceException(String message) {
    super(message);
  }

  /**
   * Unlike the message-only constructors, building one with a cause calls destruct.
   */
  public IndependenceException(String message, Throwable cause) {
    super(message, cause);
    IndependenceException.this.destruct();
  }

  public IndependenceException(Throwable cause) {
    super(cause);
    IndependenceException.this.destruct();
  }

  /**
   * Calls BQJNIHelper.abort.
   */
  void destruct() {
    BQJNIHelper.abort();
  }
}
