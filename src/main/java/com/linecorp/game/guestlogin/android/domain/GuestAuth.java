/*
 * Carries a guest login's mid, access token, refresh token and expiry as a mutable bean that can
 * cross Android component boundaries as a Parcelable. writeToParcel and the private Parcel
 * constructor must keep the same field order, because a Parcel is read back by position. CREATOR
 * is what Android uses to rebuild instances.
 */
package com.linecorp.game.guestlogin.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 게스트 로그인용 데이터 전달 오브젝트 클래스
 */
public class GuestAuth implements Parcelable {

	private String mid;
	private String accessToken;
	private String refreshToken;
	private Long expiresDate;

	/**
	 * 일반 컨스트럭터
	 */
	public GuestAuth() {
	}

	// parcel 오브젝트 전달방식에서 사용하는 생성자.
	private GuestAuth(final Parcel in) {
		mid = in.readString();
		accessToken = in.readString();
		refreshToken = in.readString();
		// readValue pairs with writeValue in writeToParcel, so a null expiry comes back as null,
		// which a primitive long write could not carry.
		expiresDate = (Long) in.readValue(Long.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * @return accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * @return expiresDate
	 */
	public Long getExpiresDate() {
		return expiresDate;
	}

	/**
	 * @return mid
	 */
	public String getMid() {
		return mid;
	}

	/**
	 * @return refreshToken
	 */
	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * @param accessToken
	 */
	public void setAccessToken(final String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @param expiresDate
	 */
	public void setExpiresDate(final Long expiresDate) {
		this.expiresDate = expiresDate;
	}

	/**
	 * @param mid
	 */
	public void setMid(final String mid) {
		this.mid = mid;
	}

	/**
	 * @param refreshToken
	 */
	public void setRefreshToken(final String refreshToken) {
		this.refreshToken = refreshToken;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Null fields are appended as the text null.
		sb.append(mid).append(", ").append(accessToken).append(", ").append(refreshToken).append(", ")
				.append(expiresDate);
		return sb.toString();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(mid);
		dest.writeString(accessToken);
		dest.writeString(refreshToken);
		// The write order here must match the read order in the Parcel constructor.
		dest.writeValue(expiresDate);
	}

	/**
	 * parcel 오브젝트 전달방식에서 사용하는 static 멤버
	 */
	public static final Parcelable.Creator<GuestAuth> CREATOR = new Parcelable.Creator<GuestAuth>() {
		@Override
		public GuestAuth createFromParcel(final Parcel in) {
			return new GuestAuth(in);
		}

		@Override
		public GuestAuth[] newArray(final int size) {
			return new GuestAuth[size];
		}
	};
}
