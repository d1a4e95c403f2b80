/*
 * An immutable board entry of category, title and term id, all three required. Values made by this
 * class equal any LGLanBoardModel with equal accessor results, and they hash from the same three
 * fields, so equal values always hash alike.
 */
package com.linecorp.lgcore.model;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGLanBoardModel extends LGLanBoardModel {

  private final String category;
  private final String title;
  private final String termId;

  AutoValue_LGLanBoardModel(
      String category,
      String title,
      String termId) {
    // A null argument stops construction at once, and the message names the first null field in
    // parameter order.
    if (category == null) {
      throw new NullPointerException("Null category");
    }
    this.category = category;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (termId == null) {
      throw new NullPointerException("Null termId");
    }
    this.termId = termId;
  }

  @Override
  public String category() {
    return category;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String termId() {
    return termId;
  }

  @Override
  public String toString() {
    return "LGLanBoardModel{"
        + "category=" + category + ", "
        + "title=" + title + ", "
        + "termId=" + termId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGLanBoardModel) {
      LGLanBoardModel that = (LGLanBoardModel) o;
      // Fields are read through the other object's accessors, so another LGLanBoardModel subclass
      // can compare equal; a null argument fails the instanceof test and gives false.
      return (this.category.equals(that.category()))
           && (this.title.equals(that.title()))
           && (this.termId.equals(that.termId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Each field is mixed in by multiplying by 1000003 and XOR-ing its hash, with int overflow
    // wrapping; for a category of "a", hash 97, the first step gives 1000003 ^ 97 = 999970.
    h *= 1000003;
    h ^= this.category.hashCode();
    h *= 1000003;
    h ^= this.title.hashCode();
    h *= 1000003;
    h ^= this.termId.hashCode();
    return h;
  }

}
