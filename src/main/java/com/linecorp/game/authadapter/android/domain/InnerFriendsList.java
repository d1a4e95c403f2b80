/*
 * Abstract shape of a friends page with counters and a contacts list, a Gson type handle for the
 * concrete class, and a shared empty instance.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableList;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public abstract class InnerFriendsList {
  /**
   * The anonymous TypeToken subclass captures the concrete type, which can be handed to Gson's
   * fromJson to build that class.
   */
  public static Type type = new TypeToken<AutoValue_InnerFriendsList>(){}.getType();
  
  /**
   * Built once and returned by every createEmpty call. Its contacts list is immutable, so mutating
   * it throws instead of altering the shared instance.
   */
  private static final InnerFriendsList __empty_value =
      new AutoValue_InnerFriendsList(
          Double.valueOf(0),
          Double.valueOf(0),
          Double.valueOf(0),
          Double.valueOf(0),
          ImmutableList.<AutoValue_InnerProfile>of());
  public static InnerFriendsList createEmpty() {
	    return __empty_value;
	  }
  
  public abstract Double count();
  public abstract Double display();
  public abstract Double start();
  public abstract Double total();
  public abstract List<AutoValue_InnerProfile> contacts();
}
