/*
 * The login data as an immutable value: three optional fields (authType, accessToken, verifyToken)
 * and three required ones (loginType, appInfo, serverAddress). Optional fields take part in equals
 * and hashCode in a null-aware way, so two values that both lack a token can still be equal.
 */
package com.linecorp.lgcore.model;

import javax.annotation.Nullable;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order; authType, accessToken, verifyToken may be null.
 */
final class AutoValue_LGLoginData extends LGLoginData {

  private final Boolean authType;
  private final String accessToken;
  private final String verifyToken;
  private final Integer loginType;
  private final AppInfo appInfo;
  private final ServerAddress serverAddress;

  AutoValue_LGLoginData(
      @Nullable Boolean authType,
      @Nullable String accessToken,
      @Nullable String verifyToken,
      Integer loginType,
      AppInfo appInfo,
      ServerAddress serverAddress) {
    // The optional fields are stored without any check, so authType has three states: null, true
    // or false.
    this.authType = authType;
    this.accessToken = accessToken;
    this.verifyToken = verifyToken;
    // The required fields are checked only after the optional ones are assigned; the first null
    // among loginType, appInfo and serverAddress is the one named in the exception.
    if (loginType == null) {
      throw new NullPointerException("Null loginType");
    }
    this.loginType = loginType;
    if (appInfo == null) {
      throw new NullPointerException("Null appInfo");
    }
    this.appInfo = appInfo;
    if (serverAddress == null) {
      throw new NullPointerException("Null serverAddress");
    }
    this.serverAddress = serverAddress;
  }

  @Nullable
  @Override
  public Boolean authType() {
    return authType;
  }

  @Nullable
  @Override
  public String accessToken() {
    return accessToken;
  }

  @Nullable
  @Override
  public String verifyToken() {
    return verifyToken;
  }

  @Override
  public Integer loginType() {
    return loginType;
  }

  @Override
  public AppInfo appInfo() {
    return appInfo;
  }

  @Override
  public ServerAddress serverAddress() {
    return serverAddress;
  }

  @Override
  public String toString() {
    return "LGLoginData{"
        + "authType=" + authType + ", "
        + "accessToken=" + accessToken + ", "
        + "verifyToken=" + verifyToken + ", "
        + "loginType=" + loginType + ", "
        + "appInfo=" + appInfo + ", "
        + "serverAddress=" + serverAddress
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGLoginData) {
      LGLoginData that = (LGLoginData) o;
      // For a nullable field, two nulls count as equal and a null never equals a value; the
      // required fields are known non-null here and are compared directly.
      return ((this.authType == null) ? (that.authType() == null) : this.authType.equals(that.authType()))
           && ((this.accessToken == null) ? (that.accessToken() == null) : this.accessToken.equals(that.accessToken()))
           && ((this.verifyToken == null) ? (that.verifyToken() == null) : this.verifyToken.equals(that.verifyToken()))
           && (this.loginType.equals(that.loginType()))
           && (this.appInfo.equals(that.appInfo()))
           && (this.serverAddress.equals(that.serverAddress()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null optional field adds 0 before the next multiply, which matches equals treating two
    // nulls as equal.
    h ^= (authType == null) ? 0 : this.authType.hashCode();
    h *= 1000003;
    h ^= (accessToken == null) ? 0 : this.accessToken.hashCode();
    h *= 1000003;
    h ^= (verifyToken == null) ? 0 : this.verifyToken.hashCode();
    h *= 1000003;
    h ^= this.loginType.hashCode();
    h *= 1000003;
    h ^= this.appInfo.hashCode();
    h *= 1000003;
    h ^= this.serverAddress.hashCode();
    return h;
  }

}
