/*
 * Sends push registration requests to a configurable server through an injected
 * ServerCommunicator. The communicator starts with the default timeout; setServerInfo sets the
 * base URL and replaces the timeout, and must be called before registerPushServer, which otherwise
 * reports an invalid-parameter result to the listener and returns absent.
 */
package com.linecorp.game.pushadapter.android.service;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.pushadapter.android.constant.PushAdapterConstants;

import javax.annotation.Nonnull;
import javax.inject.Inject;

public class Server {
    @Nonnull
    private static final String TAG = Server.class.getName();
    private ServerCommunicator network;
    private String serverUrl = "";

    @Inject
    Server(final ServerCommunicator network) {
        // Applies the default timeout at construction, so requests sent before setServerInfo
        // changes it still have one.
        network.setConnectionTimeout(PushAdapterConstants.DEFAULT_SERVER_TIMEOUT);
        this.network = network;
    }

    /**
     * 서버 통신을 중계합니다.
     */
    public Optional<Response> registerPushServer(final boolean isHttps,
                                                 final String txid,
                                                 final HttpReqParams httpReqParams,
                                                 final ResultListener listener) {
        LGEnsure.logParams(TAG, "registerPushServer", "isHttps", isHttps, "txid", txid, "httpReqParams", httpReqParams);
        Optional<Response> res;
        // An empty base URL means setServerInfo was not called or was given an empty string; the
        // listener is told synchronously, with the txid and ERROR_INVALID_PARAMETER, before the
        // method returns absent.
        if (this.serverUrl.length() == 0) {
            listener.recv(Response.create(txid, null, PushAdapterConstants.ERROR_INVALID_PARAMETER, null));
            res = Optional.absent();
        } else {
            final String url = this.serverUrl + "/" + PushAdapterConstants.apiPath.get("push");
            res = LGEnsure.optional(network.sendRequestAsyncPost(isHttps, url, txid, httpReqParams.getParams(),
                httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
        }

        return res;
    }

    public void setServerInfo(final String url, final int timeout) {
        this.serverUrl = url;
        network.setConnectionTimeout(timeout);
    }
}
