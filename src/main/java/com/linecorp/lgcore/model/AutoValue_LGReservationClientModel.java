/*
 * Captures an immutable reservation request of ten required strings: app, product, location,
 * currency, price, store code, shop order id, cpId, serviceUrlPass and remote IP. Each constructor
 * argument is null-checked and stored in order, and the accessors return those values unchanged.
 * equals and hashCode cover all ten fields, so two requests are interchangeable in sets or maps
 * only when every string matches exactly.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGReservationClientModel extends LGReservationClientModel {

  private final String appId;
  private final String productId;
  private final String location;
  private final String currency;
  private final String price;
  private final String appStoreCode;
  private final String shopOrderId;
  private final String cpId;
  private final String serviceUrlPass;
  private final String remoteIp;

  /**
   * This parameter order differs from LGPurchaseReservationModel: appStoreCode comes sixth, not
   * fourth. All parameters are Strings, so the compiler cannot catch an argument passed in the
   * wrong slot.
   */
  AutoValue_LGReservationClientModel(
      String appId,
      String productId,
      String location,
      String currency,
      String price,
      String appStoreCode,
      String shopOrderId,
      String cpId,
      String serviceUrlPass,
      String remoteIp) {
    // Only null is rejected; a malformed string, such as a non-numeric price, is accepted as
    // given.
    if (appId == null) {
      throw new NullPointerException("Null appId");
    }
    this.appId = appId;
    if (productId == null) {
      throw new NullPointerException("Null productId");
    }
    this.productId = productId;
    if (location == null) {
      throw new NullPointerException("Null location");
    }
    this.location = location;
    if (currency == null) {
      throw new NullPointerException("Null currency");
    }
    this.currency = currency;
    if (price == null) {
      throw new NullPointerException("Null price");
    }
    this.price = price;
    if (appStoreCode == null) {
      throw new NullPointerException("Null appStoreCode");
    }
    this.appStoreCode = appStoreCode;
    if (shopOrderId == null) {
      throw new NullPointerException("Null shopOrderId");
    }
    this.shopOrderId = shopOrderId;
    if (cpId == null) {
      throw new NullPointerException("Null cpId");
    }
    this.cpId = cpId;
    if (serviceUrlPass == null) {
      throw new NullPointerException("Null serviceUrlPass");
    }
    this.serviceUrlPass = serviceUrlPass;
    if (remoteIp == null) {
      throw new NullPointerException("Null remoteIp");
    }
    this.remoteIp = remoteIp;
  }

  @Override
  public String appId() {
    return appId;
  }

  @Override
  public String productId() {
    return productId;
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
  public String price() {
    return price;
  }

  @Override
  public String appStoreCode() {
    return appStoreCode;
  }

  @Override
  public String shopOrderId() {
    return shopOrderId;
  }

  @Override
  public String cpId() {
    return cpId;
  }

  @Override
  public String serviceUrlPass() {
    return serviceUrlPass;
  }

  @Override
  public String remoteIp() {
    return remoteIp;
  }

  @Override
  public String toString() {
    // Every field is rendered, including serviceUrlPass and remoteIp, so this string carries them
    // into any log it reaches.
    return "LGReservationClientModel{"
        + "appId=" + appId + ", "
        + "productId=" + productId + ", "
        + "location=" + location + ", "
        + "currency=" + currency + ", "
        + "price=" + price + ", "
        + "appStoreCode=" + appStoreCode + ", "
        + "shopOrderId=" + shopOrderId + ", "
        + "cpId=" + cpId + ", "
        + "serviceUrlPass=" + serviceUrlPass + ", "
        + "remoteIp=" + remoteIp
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LGReservationClientModel passes the type check and is compared through its accessors.
    // Null fails instanceof and returns false rather than throwing.
    if (o instanceof LGReservationClientModel) {
      LGReservationClientModel that = (LGReservationClientModel) o;
      // Matching uses case-sensitive String.equals, so "USD" and "usd" as currency make two
      // requests unequal.
      return (this.appId.equals(that.appId()))
           && (this.productId.equals(that.productId()))
           && (this.location.equals(that.location()))
           && (this.currency.equals(that.currency()))
           && (this.price.equals(that.price()))
           && (this.appStoreCode.equals(that.appStoreCode()))
           && (this.shopOrderId.equals(that.shopOrderId()))
           && (this.cpId.equals(that.cpId()))
           && (this.serviceUrlPass.equals(that.serviceUrlPass()))
           && (this.remoteIp.equals(that.remoteIp()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiply-then-XOR runs over all ten fields. The first two steps give (1000003 XOR
    // appId.hashCode()) * 1000003 XOR productId.hashCode(), all in wrapping int arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= this.appId.hashCode();
    h *= 1000003;
    h ^= this.productId.hashCode();
    h *= 1000003;
    h ^= this.location.hashCode();
    h *= 1000003;
    h ^= this.currency.hashCode();
    h *= 1000003;
    h ^= this.price.hashCode();
    h *= 1000003;
    h ^= this.appStoreCode.hashCode();
    h *= 1000003;
    h ^= this.shopOrderId.hashCode();
    h *= 1000003;
    h ^= this.cpId.hashCode();
    h *= 1000003;
    h ^= this.serviceUrlPass.hashCode();
    h *= 1000003;
    h ^= this.remoteIp.hashCode();
    return h;
  }

}
