/*
 * Holds one user's profile as four strings, a display name, mid and two picture addresses. It is
 * filled either through the four-argument constructor or through the setters, and read back
 * through the getters.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * Represents user profile
 * 
 */
public class RankProfile
{
    /**
     * Every field starts as an empty string, so a profile made with the no-argument constructor
     * returns "" rather than null from each getter.
     */
    private String displayName = "";
    private String mid = "";
    private String pictureUrl = "";
    private String profileImageUrl = "";

    public RankProfile()
    {
    }

    public RankProfile(String displayName, String mid, String pictureUrl, String profileImageUrl)
    {
        this.displayName = displayName;
        this.mid = mid;
        this.pictureUrl = pictureUrl;
        this.profileImageUrl = profileImageUrl;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getMid()
    {
        return mid;
    }

    public String getPictureUrl()
    {
        return pictureUrl;
    }

    public String getProfileImageUrl()
    {
        return profileImageUrl;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setMid(String mid)
    {
        this.mid = mid;
    }

    public void setPictureUrl(String pictureUrl)
    {
        this.pictureUrl = pictureUrl;
    }

    public void setProfileImageUrl(String profileImageUrl)
    {
        this.profileImageUrl = profileImageUrl;
    }
}
