/*
 * Stores HTTP Response objects, and values of any other type, in a CacheManager and reads them
 * back. A Response is converted to an InnerResponse whose httpResData is kept as a Gson JSON tree,
 * and reading reverses this to rebuild HttpResData from the decoded headers and body. Other types
 * go to and from the CacheManager unchanged. One Gson instance handles both directions, so
 * encoding and decoding stay consistent.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.GsonBuilder;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.InnerHttpResData;
import com.linecorp.game.network.android.http.domain.InnerResponse;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class HttpResponseCacheHelper {

	private static final String TAG = HttpResponseCacheHelper.class.getSimpleName();

	/**
	 * With HTML escaping disabled, characters such as < and & stay literal in the stored JSON
	 * instead of becoming unicode escapes.
	 */
	@Nonnull
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private final CacheManager cacheManager;

	public HttpResponseCacheHelper(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	@Nonnull
	private Response getCachedResponse(String key, Response innerResponse) {
		try {
			Log.i(TAG, "getCachedResponse. innerResponse start.");
			InnerResponse ir = cacheManager.readLocalCachingData(key, InnerResponse.klass);
			if (ir == null) Log.i(TAG, "getCachedResponse. innerResponse is null.");
			else {
                InnerHttpResData ihr;
                // A cached entry without httpResData becomes empty headers and an empty body
                // instead of failing.
                if (ir.httpResData() == null) {
                    ihr = InnerHttpResData.create(ImmutableMap.<String,List<String>>of(), "");
                } else {
                    ihr = gson.fromJson(ir.httpResData(), InnerHttpResData.type);
                }

                HttpResData retHttpResData = HttpResData.create(ihr.headers(), ihr.body());
                Log.i(TAG, "getCachedResponse. retHttpResData:" + retHttpResData);
                innerResponse = Response.create(ir.txid(), retHttpResData, ir.code(), ir.e());
            }
		} catch (Exception e) {
			Log.e(TAG, "getCachedResponse. error:", e);
		}

		return innerResponse;
	}

	@Nonnull
	public Response getCachedResponse(String key) {
		// Constants.empty_cache_response is what callers get on a miss or a read error.
		return getCachedResponse(key, Constants.empty_cache_response);
	}

	@SuppressWarnings("unchecked")
	@Nonnull
	public <V> V getCachedResponseWithClassType(String key, Class<V> c) {
		V result = null;
		// Only the exact Response class goes through the InnerResponse conversion. Any other
		// class, subclasses included, is read straight from the cache.
		if (c.equals(Response.class)) {
			Log.i(TAG, "Response Class Type.");
			result = c.cast(getCachedResponse(key));
		} else {
			Log.i(TAG, "Custome Class Type.");
			result = cacheManager.readLocalCachingData(key, c);
		}

		return result;
	}

	public <V> void setHttpResponseToCache(String key, @Nullable V response) {
		// Unlike the exact class check on the read side, instanceof also sends Response subclasses
		// through the conversion. A null response is not a Response, so it goes to the else
		// branch.
		if (response instanceof Response) {
			Log.i(TAG, "Response Type");

            Response resp = (Response) response;
            InnerResponse innerResponse = InnerResponse.create(
                    resp.txid(),
                    gson.toJsonTree(resp.httpResData()).getAsJsonObject(),
                    resp.code(),
                    resp.e());

            Log.d(TAG, "setHttpResponseToCache start");
            cacheManager.writeLocalCachingData(key, innerResponse);
            Log.i(TAG, "setHttpResponseToCache end");
		} else {
			Log.i(TAG, "Custome value Type");
			cacheManager.writeLocalCachingData(key, response);
			Log.i(TAG, "setHttpResponseToCache end");
		}
	}
}
