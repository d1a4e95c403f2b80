/*
 * An immutable read-confirmation pair of a Long id and an Integer type, both required, compared
 * and hashed field by field in declaration order.
 */
package com.linecorp.lgcore.model;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGLanReadConfirmModel extends LGLanReadConfirmModel {

  private final Long id;
  private final Integer readConfirmType;

  AutoValue_LGLanReadConfirmModel(
      Long id,
      Integer readConfirmType) {
    // Neither field can be null afterwards, so equals and hashCode call their methods without null
    // checks.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (readConfirmType == null) {
      throw new NullPointerException("Null readConfirmType");
    }
    this.readConfirmType = readConfirmType;
  }

  @Override
  public Long id() {
    return id;
  }

  @Override
  public Integer readConfirmType() {
    return readConfirmType;
  }

  @Override
  public String toString() {
    return "LGLanReadConfirmModel{"
        + "id=" + id + ", "
        + "readConfirmType=" + readConfirmType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGLanReadConfirmModel) {
      LGLanReadConfirmModel that = (LGLanReadConfirmModel) o;
      return (this.id.equals(that.id()))
           && (this.readConfirmType.equals(that.readConfirmType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // For id 5, Long's hash is 5, so this step gives 1000003 ^ 5 = 1000006; the next multiply
    // wraps past the int range.
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.readConfirmType.hashCode();
    return h;
  }

}
