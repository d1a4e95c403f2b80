package jp.co.zenledex.bisque.lib;

/**
 * Nil ポインタ例外を表すクラス
 * Ruby などの言語のようにライブラリの利用者に以降を促すために利用します
 * <p>
 * The class representing the nil pointer exception
 * This is used to encourage users of the library, like languages such as Ruby, to continue
 */
public class NilPointerException extends RuntimeException {

  /**
   * Unchecked, so callers are not forced to declare it.
   */
  public NilPointerException() {
    super();
  }

  public NilPointerException(String message) {
    super(message);
  }

  public NilPointerException(String message, Throwable cause) {
    super(message, cause);
  }

  public NilPointerException(Throwable cause) {
    super(cause);
  }

}
