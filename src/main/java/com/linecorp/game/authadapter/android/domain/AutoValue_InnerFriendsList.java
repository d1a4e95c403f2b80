/*
 * Holds one page of a friends list as an immutable value: four Double counters plus a list of
 * profiles. The package-private constructor rejects a null for any field. That lets every accessor
 * return non-null and lets equals, hashCode and toString dereference fields without checks.
 * Equality and hashing both cover all five fields.
 */
package com.linecorp.game.authadapter.android.domain;

import java.util.List;

final class AutoValue_InnerFriendsList extends InnerFriendsList {

  private final Double count;
  private final Double display;
  private final Double start;
  private final Double total;
  private final List<AutoValue_InnerProfile> contacts;

  /**
   * The checks run in declaration order, so when several arguments are null the exception names
   * the first of count, display, start, total, contacts. The contacts list is stored as the very
   * reference passed in.
   */
  AutoValue_InnerFriendsList(
      Double count,
      Double display,
      Double start,
      Double total,
      List<AutoValue_InnerProfile> contacts) {
    if (count == null) {
      throw new NullPointerException("Null count");
    }
    this.count = count;
    if (display == null) {
      throw new NullPointerException("Null display");
    }
    this.display = display;
    if (start == null) {
      throw new NullPointerException("Null start");
    }
    this.start = start;
    if (total == null) {
      throw new NullPointerException("Null total");
    }
    this.total = total;
    if (contacts == null) {
      throw new NullPointerException("Null contacts");
    }
    this.contacts = contacts;
  }

  @Override
  public Double count() {
    return count;
  }

  @Override
  public Double display() {
    return display;
  }

  @Override
  public Double start() {
    return start;
  }

  @Override
  public Double total() {
    return total;
  }

  @Override
  public List<AutoValue_InnerProfile> contacts() {
    return contacts;
  }

  @Override
  public String toString() {
    return "InnerFriendsList{"
        + "count=" + count + ", "
        + "display=" + display + ", "
        + "start=" + start + ", "
        + "total=" + total + ", "
        + "contacts=" + contacts
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any InnerFriendsList, not just this class, and reads the other side through its
    // accessors. Double.equals treats 0.0 and -0.0 as different and NaN as equal to itself.
    if (o instanceof InnerFriendsList) {
      InnerFriendsList that = (InnerFriendsList) o;
      return (this.count.equals(that.count()))
           && (this.display.equals(that.display()))
           && (this.start.equals(that.start()))
           && (this.total.equals(that.total()))
           && (this.contacts.equals(that.contacts()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in one field's hash, and int overflow simply wraps.
    // Hashing exactly the fields that equals compares keeps equal objects hashing alike.
    int h = 1;
    h *= 1000003;
    h ^= count.hashCode();
    h *= 1000003;
    h ^= display.hashCode();
    h *= 1000003;
    h ^= start.hashCode();
    h *= 1000003;
    h ^= total.hashCode();
    h *= 1000003;
    h ^= contacts.hashCode();
    return h;
  }

}
