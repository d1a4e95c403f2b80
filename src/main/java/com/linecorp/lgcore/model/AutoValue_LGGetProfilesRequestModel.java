/*
 * Immutable holder of one required list of mids; the list is kept by reference, not copied.
 */
package com.linecorp.lgcore.model;

import java.util.List;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGGetProfilesRequestModel extends LGGetProfilesRequestModel {

  private final List<String> mids;

  AutoValue_LGGetProfilesRequestModel(
      List<String> mids) {
    if (mids == null) {
      throw new NullPointerException("Null mids");
    }
    this.mids = mids;
  }

  @Override
  public List<String> mids() {
    return mids;
  }

  @Override
  public String toString() {
    return "LGGetProfilesRequestModel{"
        + "mids=" + mids
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGGetProfilesRequestModel) {
      LGGetProfilesRequestModel that = (LGGetProfilesRequestModel) o;
      // List.equals compares elements in order, so the same mids in a different order are not
      // equal.
      return (this.mids.equals(that.mids()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // The hash follows the list's contents, so changing the list after using this model as a map
    // key or set member breaks lookups.
    h ^= this.mids.hashCode();
    return h;
  }

}
