/*
 * Keeps an immutable product record of four required strings: an id, a currency, a price and a
 * display price. The constructor checks and stores each value. equals and hashCode walk the same
 * four fields in the same order, which keeps them consistent when the object is used as a map key
 * or set element.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGProductInfoModel extends LGProductInfoModel {

  private final String productId;
  private final String currency;
  /**
   * Price is kept as text, so comparisons are exact string matches: "1.0" and "1.00" are different
   * values.
   */
  private final String price;
  private final String displayPrice;

  AutoValue_LGProductInfoModel(
      String productId,
      String currency,
      String price,
      String displayPrice) {
    if (productId == null) {
      throw new NullPointerException("Null productId");
    }
    this.productId = productId;
    if (currency == null) {
      throw new NullPointerException("Null currency");
    }
    this.currency = currency;
    if (price == null) {
      throw new NullPointerException("Null price");
    }
    this.price = price;
    if (displayPrice == null) {
      throw new NullPointerException("Null displayPrice");
    }
    this.displayPrice = displayPrice;
  }

  @Override
  public String productId() {
    return productId;
  }

  @Override
  public String currency() {
    return currency;
  }

  @Override
  public String price() {
    return price;
  }

  @Override
  public String displayPrice() {
    return displayPrice;
  }

  @Override
  public String toString() {
    return "LGProductInfoModel{"
        + "productId=" + productId + ", "
        + "currency=" + currency + ", "
        + "price=" + price + ", "
        + "displayPrice=" + displayPrice
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any LGProductInfoModel and reads the other side through its accessors, so a
    // different subclass holding the same four values compares equal.
    if (o instanceof LGProductInfoModel) {
      LGProductInfoModel that = (LGProductInfoModel) o;
      return (this.productId.equals(that.productId()))
           && (this.currency.equals(that.currency()))
           && (this.price.equals(that.price()))
           && (this.displayPrice.equals(that.displayPrice()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Each step multiplies the running value by 1000003 and XORs in the next field's hash. The int
    // multiplication wraps on overflow without error.
    h *= 1000003;
    h ^= this.productId.hashCode();
    h *= 1000003;
    h ^= this.currency.hashCode();
    h *= 1000003;
    h ^= this.price.hashCode();
    h *= 1000003;
    h ^= this.displayPrice.hashCode();
    return h;
  }

}
