/*
 * Models an immutable server-side reservation of eleven required strings: the same ten fields as
 * LGReservationClientModel plus a userHash placed second. The constructor rejects a null in any of
 * them, reporting the first in parameter order, and stores the rest as given. Accessors return the
 * stored values, and equals and hashCode both span all eleven fields in declared order, so they
 * stay consistent.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGReservationServerModel extends LGReservationServerModel {

  private final String appId;
  private final String userHash;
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
   * There are eleven String parameters with userHash second. Shifting any argument by one slot
   * still compiles, so construction sites must follow this exact order.
   */
  AutoValue_LGReservationServerModel(
      String appId,
      String userHash,
      String productId,
      String location,
      String currency,
      String price,
      String appStoreCode,
      String shopOrderId,
      String cpId,
      String serviceUrlPass,
      String remoteIp) {
    // Checks run one after another, so a null remoteIp is reported only after all ten earlier
    // fields have passed.
    if (appId == null) {
      throw new NullPointerException("Null appId");
    }
    this.appId = appId;
    if (userHash == null) {
      throw new NullPointerException("Null userHash");
    }
    this.userHash = userHash;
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
  public String userHash() {
    return userHash;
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
    // The output includes userHash, serviceUrlPass and remoteIp verbatim, so logging the object
    // logs them too.
    return "LGReservationServerModel{"
        + "appId=" + appId + ", "
        + "userHash=" + userHash + ", "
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
    // Any LGReservationServerModel is compared through its accessors, stopping at the first
    // unequal field. Anything else, including null, gives false.
    if (o instanceof LGReservationServerModel) {
      LGReservationServerModel that = (LGReservationServerModel) o;
      // String comparison is exact, so trailing spaces or a different letter case in, say,
      // shopOrderId make two records unequal.
      return (this.appId.equals(that.appId()))
           && (this.userHash.equals(that.userHash()))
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
    // Equal records always give equal hashes because the same fields feed both methods. Differing
    // records can still collide, since eleven hashes fold into one int.
    int h = 1;
    h *= 1000003;
    h ^= this.appId.hashCode();
    h *= 1000003;
    h ^= this.userHash.hashCode();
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
    // After the last XOR, h may be negative; the multiply steps wrap on overflow without error.
    h ^= this.remoteIp.hashCode();
    return h;
  }

}
