package com.linecorp.lgapi.model;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * @ingroup LGAPI
 */
public class LGAPIResModel {

	/**
	 * Holds the raw result code as set. Nothing here ties it to whether data or error is filled.
	 */
	private int result;

	/**
	 * Stays null until setData is called. Callers must check before reading it.
	 */
	@Nullable
	private JSONObject data;

	/**
	 * Null unless setError is called. It is independent of data, so both may be set.
	 */
	@Nullable
	private JSONObject error;

	/**
	 * Get json result data
	 * 
	 * @return JSONObject
	 */
	@Nullable
	public JSONObject getData() {
		return data;
	}

	/**
	 * Get Error data
	 * 
	 * @return JSONObject
	 */
	@Nullable
	public JSONObject getError() {
		return error;
	}

	/**
	 * Get result operation value
	 * 
	 * @return int
	 */
	public int getResult() {
		return this.result;
	}

	/**
	 * Set json result data
	 * 
	 * @param data
	 *            JSONObject
	 */
	public void setData(final JSONObject data) {
		this.data = data;
	}

	/**
	 * Set error data
	 * 
	 * @param error
	 *            JSONObject
	 */
	public void setError(final JSONObject error) {
		this.error = error;
	}

	/**
	 * Set result operation value
	 * 
	 * @param result
	 *            integer
	 */
	public void setResult(final int result) {
		this.result = result;
	}
}
