/*
 * Holds a single non-null value that get returns, with toString, equals and hashCode all based on
 * that value.
 */
package com.linecorp.game.commons.android.injection;

final class AutoValue_SimpleProvider<T> extends SimpleProvider<T> {

  private final T get;

  AutoValue_SimpleProvider(
      T get) {
    // Rejecting null here lets equals and hashCode call methods on the value without checks.
    if (get == null) {
      throw new NullPointerException("Null get");
    }
    this.get = get;
  }

  @Override
  public T get() {
    return get;
  }

  @Override
  public String toString() {
    return "SimpleProvider{"
        + "get=" + get
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any SimpleProvider by the value its get returns, not only this class.
    if (o instanceof SimpleProvider) {
      SimpleProvider<?> that = (SimpleProvider<?>) o;
      return (this.get.equals(that.get()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // The hash is computed as (1 * 1000003) XOR the value's hashCode.
    h *= 1000003;
    h ^= get.hashCode();
    return h;
  }

}
