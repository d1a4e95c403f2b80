/*
 * Wraps an injected ServerCommunicator to make the present API calls. sendPresent and
 * acceptPresent are async POSTs, while pending count, pending list and metadata are async GETs.
 * getResponseFromCache asks the communicator for cached data on those three GET URLs. Each URL is
 * serverUrl, a slash, and a path from PresentConstants.apiPath, and metadata also appends a
 * content id or "@all". setServerInfo must run first: until serverUrl is non-empty, each of the
 * five request methods skips the communicator, reports ERROR_INVALID_PARAMETER to the listener,
 * and returns absent.
 */
package com.linecorp.game.present.android.service;

import android.text.TextUtils;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.present.android.constant.PresentConstants;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * 서버 호출을 가능하게 하는 서비스 클래스
  */
public class Server {
	@Nonnull private final static String TAG = Server.class.getName();
	
	@Nonnull private final ServerCommunicator network;
	/**
	 * The empty default is what makes the request methods reject calls until setServerInfo
	 * supplies a URL.
	 */
	private String serverUrl = "";
	
	@Inject
	Server(final ServerCommunicator network) {
		// Sets the default connection timeout on the injected communicator; setServerInfo later
		// replaces it.
		network.setConnectionTimeout(PresentConstants.DEFAULT_SERVER_TIMEOUT);
		this.network = network;
	}
	
   /**
    * The listener is called synchronously with a Response carrying requestKey and
    * ERROR_INVALID_PARAMETER before absent is returned, so a rejected caller gets both the
    * callback and an empty Optional.
    */
   private Optional<Response> invalidParameterResponse(String requestKey, ResultListener listener) {
        Response response = Response.create(requestKey, null, PresentConstants.ERROR_INVALID_PARAMETER, null);
        listener.recv(response);
        return Optional.absent();
    }

    /**
     * Each constant maps to the apiPath key with the same name in the switch below, selecting
     * which GET URL the cache lookup uses.
     */
    public static enum PresentCachedApiType { getPendingCount, getPendingList, getPresentMetaData } 

    /**
     * Builds the same URL that the matching GET method would request, then passes it with the
     * request params and entity to the communicator's cached-data lookup.
     */
    public Response getResponseFromCache(PresentCachedApiType apiType, String contentId,  HttpReqParams httpReqParams){
        String apiURL = "";
        
        switch (apiType) {
        case getPendingCount:
            apiURL = serverUrl + "/" + PresentConstants.apiPath.get("getPendingCount");
            break;
        case getPendingList:
            apiURL = serverUrl + "/" + PresentConstants.apiPath.get("getPendingList");
            break;
        case getPresentMetaData:
            {
                // TextUtils.isEmpty treats null and "" alike, so both become "@all". The path is
                // appended with no separator: with apiPath value P, a null id gives
                // serverUrl/P@all and "abc" gives serverUrl/Pabc.
                String cmsName = (TextUtils.isEmpty(contentId))? "@all" : contentId;
                apiURL = serverUrl + "/" + PresentConstants.apiPath.get("getPresentMetaData") + cmsName;                
            }
            break;
        }

        return network.getCachedDataWithKeyParams(apiURL, httpReqParams.getParams(), httpReqParams.getEntity());
    }
	
	public Optional<Response> sendPresent(final boolean isJoinGame, final String requestKey,
            final HttpReqParams httpReqParams, final ResultListener listener) {
        // Logging comes before the serverUrl check, so a rejected call still leaves a log line.
        LGEnsure.logParams(TAG, "sendPresent", "httpReqParams.getHeaders()", httpReqParams.getHeaders(), 
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);
        // Only emptiness is checked; the URL's form is not validated here.
        if (serverUrl.length() == 0)
            return invalidParameterResponse(requestKey, listener);
        final String apiURL = serverUrl + "/" + PresentConstants.apiPath.get("sendPresent");
		// The POST carries params, headers and entity. isJoinGame and requestKey pass straight to
		// the communicator, and the result reaches the caller through listener.
		return LGEnsure.optional(network.sendRequestAsyncPost(isJoinGame, apiURL, requestKey, 
                httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
	}

    public Optional<Response> acceptPresent(final boolean isJoinGame, final String requestKey, final HttpReqParams httpReqParams,
            final ResultListener listener) {
        LGEnsure.logParams(TAG, "sendPresent", "httpReqParams.getHeaders()", httpReqParams.getHeaders(), 
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);
        if (serverUrl.length() == 0)
            return invalidParameterResponse(requestKey, listener);
        final String apiURL = serverUrl + "/" + PresentConstants.apiPath.get("acceptPresent");
        // Same POST flow as sendPresent, differing only in the apiPath key.
        return LGEnsure.optional(network.sendRequestAsyncPost(isJoinGame, apiURL, requestKey, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }
	   
    public Optional<Response> getPendingCount(final boolean isJoinGame, final String requestKey, final HttpReqParams httpReqParams,
            final ResultListener listener) {
        LGEnsure.logParams(TAG, "sendPresent", "httpReqParams.getHeaders()", httpReqParams.getHeaders(), 
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);
        if (serverUrl.length() == 0)
            return invalidParameterResponse(requestKey, listener);
        final String apiURL = serverUrl + "/" + PresentConstants.apiPath.get("getPendingCount");
        // The GET sends params and headers only; the entity logged above is not passed on.
        return LGEnsure.optional(network.sendRequestAsyncGet(isJoinGame, apiURL, requestKey, httpReqParams.getParams(), httpReqParams.getHeaders(), listener));
    }
    
    public Optional<Response> getPendingList(final boolean isJoinGame, final String requestKey, final HttpReqParams httpReqParams,
            final ResultListener listener) {
        LGEnsure.logParams(TAG, "sendPresent", "httpReqParams.getHeaders()", httpReqParams.getHeaders(), 
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);
        if (serverUrl.length() == 0)
            return invalidParameterResponse(requestKey, listener);
        final String apiURL = serverUrl + "/" + PresentConstants.apiPath.get("getPendingList");
        // Same GET flow as getPendingCount, differing only in the apiPath key.
        return LGEnsure.optional(network.sendRequestAsyncGet(isJoinGame, apiURL, requestKey, httpReqParams.getParams(), httpReqParams.getHeaders(), listener));
    }
    
    public Optional<Response> getPresentMetaData(final boolean isJoinGame, final String requestKey, final String contentId, 
            final HttpReqParams httpReqParams, final ResultListener listener) {
        LGEnsure.logParams(TAG, "sendPresent", "httpReqParams.getHeaders()", httpReqParams.getHeaders(), 
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);
        if (serverUrl.length() == 0)
            return invalidParameterResponse(requestKey, listener);
        // Uses the same fallback as getResponseFromCache, so both methods build identical URLs for
        // the same contentId.
        final String cmsName = (TextUtils.isEmpty(contentId))? "@all" : contentId;
        
        final String apiURL = serverUrl + "/" + PresentConstants.apiPath.get("getPresentMetaData") + cmsName;
        Log.d(TAG, "Check url:"+apiURL);
        return LGEnsure.optional(network.sendRequestAsyncGet(isJoinGame, apiURL, requestKey, httpReqParams.getParams(), httpReqParams.getHeaders(), listener));
    }

	/**
	 * Replaces the URL and both timeouts on the shared communicator, overriding the constructor's
	 * default timeout. Request methods fail with ERROR_INVALID_PARAMETER until this has set a
	 * non-empty URL.
	 */
	public void setServerInfo(final String serverUrl, final int connectionTimeout,
			final int asyncWaitTimeout) {
		
		this.serverUrl = serverUrl;
		this.network.setConnectionTimeout(connectionTimeout);
		this.network.setAsyncWaitTimeout(asyncWaitTimeout);

	}

}
