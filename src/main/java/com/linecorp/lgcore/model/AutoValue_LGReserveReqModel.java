/*
 * Defines an immutable reserve request: product id, currency, price and shop order id as strings,
 * plus an Integer modelType. All five are required to be non-null at construction. equals and
 * hashCode both use every field, with modelType compared by numeric value.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGReserveReqModel extends LGReserveReqModel {

  private final String productId;
  private final String currency;
  private final String price;
  private final String shopOrderId;
  /**
   * The type is a boxed Integer, so null can be detected and rejected. The constructor places no
   * range limit on its value.
   */
  private final Integer modelType;

  AutoValue_LGReserveReqModel(
      String productId,
      String currency,
      String price,
      String shopOrderId,
      Integer modelType) {
    // Each check runs before that field is assigned, so the first null argument in parameter order
    // names the exception.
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
    if (shopOrderId == null) {
      throw new NullPointerException("Null shopOrderId");
    }
    this.shopOrderId = shopOrderId;
    if (modelType == null) {
      throw new NullPointerException("Null modelType");
    }
    this.modelType = modelType;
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
  public String shopOrderId() {
    return shopOrderId;
  }

  @Override
  public Integer modelType() {
    return modelType;
  }

  @Override
  public String toString() {
    return "LGReserveReqModel{"
        + "productId=" + productId + ", "
        + "currency=" + currency + ", "
        + "price=" + price + ", "
        + "shopOrderId=" + shopOrderId + ", "
        + "modelType=" + modelType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGReserveReqModel) {
      LGReserveReqModel that = (LGReserveReqModel) o;
      // Fields compare in declared order and stop at the first mismatch. modelType uses
      // Integer.equals, so 3 equals 3 regardless of boxing.
      return (this.productId.equals(that.productId()))
           && (this.currency.equals(that.currency()))
           && (this.price.equals(that.price()))
           && (this.shopOrderId.equals(that.shopOrderId()))
           && (this.modelType.equals(that.modelType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.productId.hashCode();
    h *= 1000003;
    h ^= this.currency.hashCode();
    h *= 1000003;
    h ^= this.price.hashCode();
    h *= 1000003;
    h ^= this.shopOrderId.hashCode();
    h *= 1000003;
    // Integer.hashCode is the value itself, so a modelType of 1 makes the last step h * 1000003
    // XOR 1, which flips only the lowest bit.
    h ^= this.modelType.hashCode();
    return h;
  }

}
