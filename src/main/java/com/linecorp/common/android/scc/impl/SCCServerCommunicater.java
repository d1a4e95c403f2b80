package com.linecorp.common.android.scc.impl;

import com.linecorp.lgcore.util.httpclient.HttpClient;
import com.linecorp.common.android.scc.util.Log;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds request URLs from the server base set by setServerIP and hands the responses to a
 * Listener.
 */
public class SCCServerCommunicater {

    private static final String TAG = SCCServerCommunicater.class.getName();

    /**
     * Stays null until setServerIP is called; a send before that puts "null" at the front of the
     * URL.
     */
    private String mServerIP = null;

    /**
     * Server Communication Listener
     */
    public static interface Listener {
        /**
         * on Result from Server
         * @param inputStream Server Response Stream
         * @param responseCode Server Response Code
         * @param ex Exception Object
         */
        void onResultServer(InputStream inputStream, int responseCode, Exception ex);
    }

    /**
     * Send GET request to Server
     * <pre>
     * Side-effects.
     *  Send http request to Server
     * 
     * </pre>
     * @param url - Request URI Text
     * @param header - Request Header Map
     * @param parameter - Request Parameter Map
     * @param listener - Response Handler (listener)
     */
    private void sendRequestAsyncGet(String url, Map<String, String> header, Map<String, String> parameter, final SCCServerCommunicater.Listener listener) {

        // The false first argument is passed the same way for every GET here; the response arrives
        // later through the callback, not as a return value.
        HttpClient.aSyncGet(false, url, header, parameter, new HttpClient.Response() {
            public void onResponse(InputStream inputStream, int responseCode, Exception ex) {
                Log.d(TAG, "sendRequestAsyncGet onResponse code : " + responseCode);
                // A null listener is allowed: the response is then only logged and dropped.
                if (listener != null) {
                    listener.onResultServer(inputStream, responseCode, ex);
                }
            }
        });
    }

    /**
     * Send POST request to Server
     * <pre>
     * Side-effects.
     *  Send http request to Server
     * 
     * </pre>
     * @param url - Request URI Text
     * @param header - Request Header Map
     * @param parameter - Request Parameter Map
     * @param postbody - Request Body Text
     * @param listener - Response Handler (listener)
     */
    private void sendRequestAsyncPost(String url, Map<String, String> header, Map<String, String> parameter, String postbody, final SCCServerCommunicater.Listener listener) {

        // Same flow as the GET path, with postbody as the request body.
        HttpClient.aSyncPost(false, url, header, parameter, postbody, new HttpClient.Response() {
            public void onResponse(InputStream inputStream, int responseCode, Exception ex) {
                // The message says sendRequestAsyncGet although this is the POST path, so keep
                // that in mind when searching logs.
                Log.d(TAG, "sendRequestAsyncGet onResponse code : " + responseCode);
                if (listener != null) {
                    listener.onResultServer(inputStream, responseCode, ex);
                }
            }
        });
    }

    /**
     * Send 2A game code to server
     * @param gameCode - 2A Game
     * @param parameter Request Parameter Map
     * @param listener - Response Handler (listener)
     */
    public void send2A(String gameCode, Map<String, String> parameter, final Listener listener) {
        // gameCode is concatenated without encoding, so any reserved URL characters in it go out
        // as they are.
        sendRequestAsyncGet(mServerIP + "/new/" + "?q=" + gameCode, null, parameter, listener);
    }

    /**
     * Send 2D game code to server
     * @param gameCode - 2D Game
     * @param parameter Request Parameter Map
     * @param listener - Response Handler (listener)
     */
    public void send2D(String gameCode, Map<String, String> parameter, final Listener listener) {
        sendRequestAsyncGet(mServerIP + "/tm/" + "?q=" + gameCode, null, parameter, listener);
    }

    /**
     * Send 2P game code to server
     * @param gameCode - 2P Game
     * @param parameter Request Parameter Map
     * @param listener - Response Handler (listener)
     */
    public void send2P(String gameCode, Map<String, String> parameter, final Listener listener) {
        sendRequestAsyncGet(mServerIP + "/run/" + "?q=" + gameCode, null, parameter, listener);
    }

    /**
     * Send 2R game code to server
     * @param gameCode - 2R Game
     * @param heartBeatId - path segment after /hb/
     * @param parameter Request Parameter Map
     * @param listener - Response Handler (listener)
     */
    public void send2R(String gameCode, String heartBeatId, Map<String, String> parameter, final Listener listener) {
        // heartBeatId sits between "/hb/" and "?q=" with no separator check. For example, id "42"
        // and code "X" give base + "/hb/42?q=X".
        sendRequestAsyncGet(mServerIP + "/hb/" + heartBeatId + "?q=" + gameCode, null, parameter, listener);
    }

    public void sendInstallReferrer(JSONObject jsonObject, Map<String, String> parameter, final Listener listener) {
        // jsonObject must not be null, because toString() is called before anything is sent.
        sendRequestAsyncPost(mServerIP+"/events/install", null, parameter, jsonObject.toString(), listener);
    }

    public void sendLaunchReferrer(JSONObject jsonObject, Map<String, String> parameter, final Listener listener) {
        sendRequestAsyncPost(mServerIP+"/events/launch", null, parameter, jsonObject.toString(), listener);
    }

    public void setServerIP(String ip) {
        this.mServerIP = ip;
    }

}
