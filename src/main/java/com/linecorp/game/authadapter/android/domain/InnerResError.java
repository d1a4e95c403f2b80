/*
 * Abstract error shape with an integer code and a message. Its factory and Gson type handle both
 * target the concrete immutable class.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class InnerResError {
  public static Type type = new TypeToken<AutoValue_InnerResError>(){}.getType();

  /**
   * Passing a null code or msg throws NullPointerException from the constructor.
   */
  public static InnerResError create(Integer code, String msg) {
    return new AutoValue_InnerResError(code, msg);
  }

  public abstract Integer code();

  public abstract String msg();
}
