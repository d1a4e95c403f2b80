/*
 * Abstract profile of four strings, with a factory and a Gson type handle that both point at the
 * concrete AutoValue_InnerProfile class.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class InnerProfile {
  public static Type type = new TypeToken<AutoValue_InnerProfile>(){}.getType();

  /**
   * Every profile made here is an AutoValue_InnerProfile, the same type that the type field
   * describes.
   */
  public static InnerProfile create(String displayName, String mid, String pictureUrl,
	      String statusMessage) {
	    return new AutoValue_InnerProfile(displayName, mid, pictureUrl, statusMessage);
	  }
  public abstract String displayName();
  public abstract String mid();
  public abstract String pictureUrl();
  public abstract String statusMessage();
}
