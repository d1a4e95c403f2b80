/*
 * Sends login-verification and merge requests as asynchronous POSTs through an injected
 * ServerCommunicator. Each URL is the configured base URL plus a path looked up in
 * AuthAdapterConstants.apiPath. The base URL starts empty, so setServerInfo or setServerUrl must
 * run before requests reach a real host. Both request methods require headers and an entity;
 * without them they report an invalid-parameter Response to the listener at once and return
 * absent. getResponseFromCache asks the same communicator for data cached under the merge URL.
 */
package com.linecorp.game.authadapter.android.service;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.inject.Inject;

public class Server {
    private static final String TAG = LGEnsure.notNull(Server.class.getName(), "");
    /**
     * The error goes to the listener synchronously, so the caller gets both this callback and an
     * absent result.
     */
    private Optional<Response> invalidParameterResponse(
            final String tag, final ResultListener listener) {
        listener.recv(Response.create(tag, null, AuthAdapterConstants.ERROR_INVALID_PARAMETER, null));
        return Optional.absent();
    }
	
	private ServerCommunicator network;
	private String serverUrl = "";
	
	@Inject
	Server(ServerCommunicator network){
		// The timeout set here is only a default; setServerInfo replaces it on the same shared
		// communicator.
		network.setConnectionTimeout(10000L);
		this.network = network;
	}
	
    public Optional<Response> doLoginVerify(
            final boolean login, final String tag, final HttpReqParams httpReqParams, final ResultListener listener) {

        LGEnsure.logParams(TAG, "doLoginVerify", "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);
    	Optional<Response> result;
    	
    	// Only headers and entity are checked; getParams() may be null and is passed through
    	// unchanged.
    	if (httpReqParams.getHeaders() != null && httpReqParams.getEntity() != null) {
    		final String url = serverUrl + AuthAdapterConstants.apiPath.get("verify");
	        Log.d(TAG, "doVerify. url:" + url);
	        result = LGEnsure.optional(network.sendRequestAsyncPost(login, url, tag, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    	} else {
    		result = invalidParameterResponse(tag, listener);
    	}
        return result;
    }
	
    public Optional<Response> doMerge(
            final boolean login, final String tag, final HttpReqParams httpReqParams, final ResultListener listener) {
        // Unlike doLoginVerify, the entity is logged as "(hidden)" rather than its contents.
        LGEnsure.logParams(TAG, "doMerge", "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", "(hidden)", "serverUrl", serverUrl, "listener", listener);

        final Optional<Response> result;
        if (httpReqParams.getHeaders() != null && httpReqParams.getEntity() != null) {
            final String url = serverUrl + AuthAdapterConstants.apiPath.get("merge");
            Log.d(TAG, "doMerge url:" + url);
            result = LGEnsure.optional(network.sendRequestAsyncPost(login, url, tag, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
        } else {
            result = invalidParameterResponse(tag, listener);
        }
        return result;
    }
	
	public Response getResponseFromCache(HttpReqParams httpReqParams){
		
		// Uses the merge path, so the lookup matches only data stored for merge requests with the
		// same params and entity.
		final String url = serverUrl + AuthAdapterConstants.apiPath.get("merge");
		return network.getCachedDataWithKeyParams(url, httpReqParams.getParams(), httpReqParams.getEntity());
	}
	
	public String getUrl(){
		return serverUrl;
	}
	
	/**
	 * The timeouts change the shared communicator, so they apply to every later request from this
	 * Server.
	 */
	public void setServerInfo(String urlStr, int connectionTimeout, int asyncWaitTimeout){
		this.serverUrl = urlStr;
		network.setConnectionTimeout(connectionTimeout);
		network.setAsyncWaitTimeout(asyncWaitTimeout);
	}
	
	public void setServerUrl(String urlStr){
		this.serverUrl = urlStr;
	}

}
