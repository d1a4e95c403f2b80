/*
 * Represents an immutable purchase reservation made of ten required strings, among them an order
 * id, user hash, app and store codes, product, price, currency and a registered value. The
 * constructor rejects nulls one field at a time in parameter order, and the accessors hand the
 * stored strings back. equals compares all ten fields and hashCode mixes the same ten in the same
 * order, so two reservations with matching text are interchangeable as keys.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGPurchaseReservationModel extends LGPurchaseReservationModel {

  private final String orderId;
  private final String userHash;
  private final String appId;
  private final String appStoreCode;
  private final String productId;
  private final String level;
  private final String price;
  private final String location;
  private final String currency;
  private final String registered;

  /**
   * All ten parameters are Strings, so a swapped pair such as price and currency still compiles
   * and passes the null checks. Callers must keep the declared order.
   */
  AutoValue_LGPurchaseReservationModel(
      String orderId,
      String userHash,
      String appId,
      String appStoreCode,
      String productId,
      String level,
      String price,
      String location,
      String currency,
      String registered) {
    // A null orderId throws before any later field is examined, so when several arguments are null
    // only the first one in this list is reported.
    if (orderId == null) {
      throw new NullPointerException("Null orderId");
    }
    this.orderId = orderId;
    if (userHash == null) {
      throw new NullPointerException("Null userHash");
    }
    this.userHash = userHash;
    if (appId == null) {
      throw new NullPointerException("Null appId");
    }
    this.appId = appId;
    if (appStoreCode == null) {
      throw new NullPointerException("Null appStoreCode");
    }
    this.appStoreCode = appStoreCode;
    if (productId == null) {
      throw new NullPointerException("Null productId");
    }
    this.productId = productId;
    if (level == null) {
      throw new NullPointerException("Null level");
    }
    this.level = level;
    if (price == null) {
      throw new NullPointerException("Null price");
    }
    this.price = price;
    if (location == null) {
      throw new NullPointerException("Null location");
    }
    this.location = location;
    if (currency == null) {
      throw new NullPointerException("Null currency");
    }
    this.currency = currency;
    if (registered == null) {
      throw new NullPointerException("Null registered");
    }
    this.registered = registered;
  }

  @Override
  public String orderId() {
    return orderId;
  }

  @Override
  public String userHash() {
    return userHash;
  }

  @Override
  public String appId() {
    return appId;
  }

  @Override
  public String appStoreCode() {
    return appStoreCode;
  }

  @Override
  public String productId() {
    return productId;
  }

  @Override
  public String level() {
    return level;
  }

  @Override
  public String price() {
    return price;
  }

  @Override
  public String location() {
    return location;
  }

  @Override
  public String currency() {
    return currency;
  }

  @Override
  public String registered() {
    return registered;
  }

  @Override
  public String toString() {
    // The text lists every field, including userHash and location, so anything that logs this
    // object writes those values out.
    return "LGPurchaseReservationModel{"
        + "orderId=" + orderId + ", "
        + "userHash=" + userHash + ", "
        + "appId=" + appId + ", "
        + "appStoreCode=" + appStoreCode + ", "
        + "productId=" + productId + ", "
        + "level=" + level + ", "
        + "price=" + price + ", "
        + "location=" + location + ", "
        + "currency=" + currency + ", "
        + "registered=" + registered
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Comparison stops at the first differing field in declared order. An object that is not an
    // LGPurchaseReservationModel, including null, yields false.
    if (o instanceof LGPurchaseReservationModel) {
      LGPurchaseReservationModel that = (LGPurchaseReservationModel) o;
      return (this.orderId.equals(that.orderId()))
           && (this.userHash.equals(that.userHash()))
           && (this.appId.equals(that.appId()))
           && (this.appStoreCode.equals(that.appStoreCode()))
           && (this.productId.equals(that.productId()))
           && (this.level.equals(that.level()))
           && (this.price.equals(that.price()))
           && (this.location.equals(that.location()))
           && (this.currency.equals(that.currency()))
           && (this.registered.equals(that.registered()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Worked start: h becomes 1, then 1000003, then 1000003 XOR orderId.hashCode(). Each of the
    // remaining nine fields repeats multiply-then-XOR, so the order of the fields changes the
    // result.
    int h = 1;
    h *= 1000003;
    h ^= this.orderId.hashCode();
    h *= 1000003;
    h ^= this.userHash.hashCode();
    h *= 1000003;
    h ^= this.appId.hashCode();
    h *= 1000003;
    h ^= this.appStoreCode.hashCode();
    h *= 1000003;
    h ^= this.productId.hashCode();
    h *= 1000003;
    h ^= this.level.hashCode();
    h *= 1000003;
    h ^= this.price.hashCode();
    h *= 1000003;
    h ^= this.location.hashCode();
    h *= 1000003;
    h ^= this.currency.hashCode();
    h *= 1000003;
    h ^= this.registered.hashCode();
    return h;
  }

}
