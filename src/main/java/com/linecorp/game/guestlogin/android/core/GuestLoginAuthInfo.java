package com.linecorp.game.guestlogin.android.core;

import java.util.Date;

/**
 * The guest user as GuestLoginCore keeps it: app id, the device's UUID, the user id, its tokens and
 * their expiry, whether the user is already authorized, and which request (4097 ADD_USER, 4098
 * REFRESH_TOKEN, 0 none) is due.
 */
public class GuestLoginAuthInfo {
    private String strAppID = "";
    private String strUUID = "";
    private String strMID = "";
    private String strAccessToken = "";
    private String strRefreshToken = "";
    private Date expiresDate = new Date(0);
    private boolean alreadyAuthorized;
    private int requestType;

    /** Forgets the stored user, as after a logout. */
    public void resetStoredAuthInfo() {
        strUUID = "";
        strMID = "";
        strAccessToken = "";
        strRefreshToken = "";
        expiresDate = new Date(0);
        alreadyAuthorized = false;
        requestType = 0;
    }

    /** A line for the log; the tokens are left out. */
    public String getGuestLoginAuthInfo() {
        return "appId:" + strAppID + ", UUID:" + strUUID + ", MID:" + strMID + ", expiresDate:" + expiresDate
                + ", alreadyAuthorized:" + alreadyAuthorized + ", requestType:" + requestType;
    }

    public String getStrAppID() {
        return strAppID;
    }

    public void setStrAppID(String strAppID) {
        this.strAppID = strAppID;
    }

    public String getStrUUID() {
        return strUUID;
    }

    public void setStrUUID(String strUUID) {
        this.strUUID = strUUID;
    }

    public String getStrMID() {
        return strMID;
    }

    public void setStrMID(String strMID) {
        this.strMID = strMID;
    }

    public String getStrAccessToken() {
        return strAccessToken;
    }

    public void setStrAccessToken(String strAccessToken) {
        this.strAccessToken = strAccessToken;
    }

    public String getStrRefreshToken() {
        return strRefreshToken;
    }

    public void setStrRefreshToken(String strRefreshToken) {
        this.strRefreshToken = strRefreshToken;
    }

    public Date getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(Date expiresDate) {
        this.expiresDate = expiresDate;
    }

    public boolean isAlreadyAuthorized() {
        return alreadyAuthorized;
    }

    public void setAlreadyAuthorized(boolean alreadyAuthorized) {
        this.alreadyAuthorized = alreadyAuthorized;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
}
