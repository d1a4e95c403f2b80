package com.linecorp.game.guestlogin.android.domain;

import java.util.Map;

public class HttpResData {

	private int resCode;
	private Map<String, String> header;
	private Map<String, String> cookie;
	private long resTime;
	private String resBody;

	/**
	 * @return cookie
	 */
	public Map<String, String> getCookie() {
		return cookie;
	}

	/**
	 * @return header
	 */
	public Map<String, String> getHeader() {
		return header;
	}

	/**
	 * @return resBody HTTP Response Body String
	 */
	public String getResBody() {
		return resBody;
	}

	/**
	 * @return resCode HTTP RESPONSE 문서의 value.
	 */
	public int getResCode() {
		return resCode;
	}

	/**
	 * @return resTime Response 소요시간.
	 */
	public long getResTime() {
		return resTime;
	}

	/**
	 * @param cookie
	 */
	public void setCookie(final Map<String, String> cookie) {
		this.cookie = cookie;
	}

	/**
	 * @param header
	 */
	public void setHeader(final Map<String, String> header) {
		this.header = header;
	}

	/**
	 * @param resBody HttpResponse Body String.
	 */
	public void setResBody(final String resBody) {
		this.resBody = resBody;
	}

	/**
	 * @param resCode HTTP RESPONSE 문서의 value.
	 */
	public void setResCode(final int resCode) {
		this.resCode = resCode;
	}

	/**
	 * @param resTime Response 소요시간.
	 */
	public void setResTime(final long resTime) {
		this.resTime = resTime;
	}
}
