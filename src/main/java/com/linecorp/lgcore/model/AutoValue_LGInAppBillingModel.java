/*
 * Immutable record of one in-app purchase: cp id, currency, price, product id, reservation order
 * id and status, transaction id, and whether the purchase is virtual, all required. The
 * constructor takes txid first and productId third, unlike the field order, while checks,
 * toString, equals and hashCode follow the field order. Price and currency are Strings, so they
 * are compared as text.
 */
package com.linecorp.lgcore.model;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGInAppBillingModel extends LGInAppBillingModel {

  private final String cpId;
  private final String currency;
  private final String price;
  private final String productId;
  private final String reservationOrderId;
  private final String reservationStatus;
  private final String txid;
  private final Boolean isVirtualPurchase;

  /**
   * Seven arguments are Strings, so a swapped pair such as currency and price still compiles;
   * match this parameter order, not the field order.
   */
  AutoValue_LGInAppBillingModel(
      String txid,
      String cpId,
      String productId,
      String currency,
      String price,
      String reservationOrderId,
      String reservationStatus,
      Boolean isVirtualPurchase) {
    // Checks run in field order: with txid and cpId both null the message names cpId, even though
    // txid is the first argument.
    if (cpId == null) {
      throw new NullPointerException("Null cpId");
    }
    this.cpId = cpId;
    if (currency == null) {
      throw new NullPointerException("Null currency");
    }
    this.currency = currency;
    if (price == null) {
      throw new NullPointerException("Null price");
    }
    this.price = price;
    if (productId == null) {
      throw new NullPointerException("Null productId");
    }
    this.productId = productId;
    if (reservationOrderId == null) {
      throw new NullPointerException("Null reservationOrderId");
    }
    this.reservationOrderId = reservationOrderId;
    if (reservationStatus == null) {
      throw new NullPointerException("Null reservationStatus");
    }
    this.reservationStatus = reservationStatus;
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    // The Boolean is required too; null is rejected rather than read as false.
    if (isVirtualPurchase == null) {
      throw new NullPointerException("Null isVirtualPurchase");
    }
    this.isVirtualPurchase = isVirtualPurchase;
  }

  @Override
  public String cpId() {
    return cpId;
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
  public String productId() {
    return productId;
  }

  @Override
  public String reservationOrderId() {
    return reservationOrderId;
  }

  @Override
  public String reservationStatus() {
    return reservationStatus;
  }

  @Override
  public String txid() {
    return txid;
  }

  @Override
  public Boolean isVirtualPurchase() {
    return isVirtualPurchase;
  }

  @Override
  public String toString() {
    return "LGInAppBillingModel{"
        + "cpId=" + cpId + ", "
        + "currency=" + currency + ", "
        + "price=" + price + ", "
        + "productId=" + productId + ", "
        + "reservationOrderId=" + reservationOrderId + ", "
        + "reservationStatus=" + reservationStatus + ", "
        + "txid=" + txid + ", "
        + "isVirtualPurchase=" + isVirtualPurchase
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LGInAppBillingModel matches by accessors; price compares as exact text, so "1.0" and
    // "1.00" make different models.
    if (o instanceof LGInAppBillingModel) {
      LGInAppBillingModel that = (LGInAppBillingModel) o;
      return (this.cpId.equals(that.cpId()))
           && (this.currency.equals(that.currency()))
           && (this.price.equals(that.price()))
           && (this.productId.equals(that.productId()))
           && (this.reservationOrderId.equals(that.reservationOrderId()))
           && (this.reservationStatus.equals(that.reservationStatus()))
           && (this.txid.equals(that.txid()))
           && (this.isVirtualPurchase.equals(that.isVirtualPurchase()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same mix as the other models: multiply by 1000003, then XOR in each field's hash, in field
    // order, letting int overflow wrap.
    int h = 1;
    h *= 1000003;
    h ^= this.cpId.hashCode();
    h *= 1000003;
    h ^= this.currency.hashCode();
    h *= 1000003;
    h ^= this.price.hashCode();
    h *= 1000003;
    h ^= this.productId.hashCode();
    h *= 1000003;
    h ^= this.reservationOrderId.hashCode();
    h *= 1000003;
    h ^= this.reservationStatus.hashCode();
    h *= 1000003;
    h ^= this.txid.hashCode();
    h *= 1000003;
    // Boolean's hash is 1231 for true and 1237 for false, so the last step XORs one of those two
    // values into h.
    h ^= this.isVirtualPurchase.hashCode();
    return h;
  }

}
