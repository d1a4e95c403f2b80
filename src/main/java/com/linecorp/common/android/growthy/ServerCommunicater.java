package com.linecorp.common.android.growthy;

import com.linecorp.lgcore.util.httpclient.HttpClient;
import com.linecorp.common.android.growthy.util.Log;
import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that implements HTTP request to a server.
 */
class ServerCommunicater {
    /**
     * callback interface
     */
    public static interface Listener{
        public void onResultServer(InputStream is, int responseCode, Exception e);
    }

    private static final String TAG = ServerCommunicater.class.getName();
    private String mServerIP = null;
    private HashMap<String, String> mHttpHeaders = null;
    private GrowthyContext mContext;

    ServerCommunicater(String serverIP, GrowthyContext context) {
        mServerIP = serverIP;
        mContext = context;

        // Headers are built once here and cached; every send that uses the short overload reuses
        // them until the user changes.
        updateHttpHeaders();
    }

    /**
     * Send asynchronous HTTP request to a server with POST method
     * @param urlStr URL
     * @param parameters query
     * @param contents HTTP body
     * @param listener callback instance
     */
    private void sendRequestAsyncPost(String urlStr, Map<String, String> parameters, String contents, Listener listener) {
        // Uses the cached headers, so a request sent before a user change completes still carries
        // the old identity headers.
        sendRequestAsyncPost(urlStr, parameters, mHttpHeaders, contents, listener);
    }

    /**
     * Send asynchronous HTTP request to a server with POST method
     * @param urlStr  URL
     * @param parameters query
     * @param headers HTTP header
     * @param body HTTP body
     * @param listener callback instance
     */
    private void sendRequestAsyncPost(String urlStr, Map<String, String> parameters, Map<String, String> headers, String body, final Listener listener) {
        // The listener may be null; the response is then only logged. The log text says Get
        // although this path always posts.
        HttpClient.aSyncPost(false, urlStr, parameters, headers, body, new HttpClient.Response() {
            @Override
            public void onResponse(InputStream is, int responseCode, Exception e) {
                Log.d(TAG, "sendRequestAsyncGet onResponse code : " + responseCode);
                if (listener != null) {
                    listener.onResultServer(is, responseCode, e);
                }
            }
        });
    }

    /**
     * update HTTP header
     */
    private void updateHttpHeaders(){
        // The UA string depends on app, device UUID, user, login type and market code, so a change
        // to any of these needs this method to run again.
        String userAgent = DeviceInfos.getGrowthyUa(mContext.getApplicationContext(), mContext.getAppId(), UUIDManager.get(mContext.getApplicationContext()),
                mContext.getUserId(), mContext.getLoginType(), mContext.getMarketCode() );
        Log.d(TAG,"X-Growthy-UA : " + userAgent);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Growthy-App-ID", mContext.getAppId());
        // The UA header is encrypted with the app ID as key material, while the app ID header
        // itself goes out in plain text.
        headers.put("X-Growthy-UA", Encrypt.getEncrypt(mContext.getAppId(), userAgent));
        // Assigned only after the map is complete, so a reader never sees a half-filled header
        // map.
        mHttpHeaders = headers;
    }

    String getServerIP() {
        return mServerIP;
    }

    /**
     * Called through the event bus, so this instance must be registered with it for headers to
     * follow user changes.
     */
    @Subscribe
    public void onGrowthyUserChanged(GrowthyUserChangedEvent event) {
        updateHttpHeaders();
    }

    /**
     * Send ad tracking information to a server
     * @param adTrackId ad tracking ID
     * @param isLimitAdTracking ad tracking flag
     * @param listener callback
     */
    public void sendAdvertisingID(String adTrackId, boolean isLimitAdTracking, Listener listener){

        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("adTrackId", adTrackId);
            // The flag is sent under the key isAdTrack but carries the limit-ad-tracking value
            // unchanged.
            jsonData.put("isAdTrack", isLimitAdTracking);

            // Bodies on the v2 endpoints are encrypted with the app ID; only the offline bulk
            // upload sends plain text.
            sendRequestAsyncPost(mServerIP + "/v2/common/ad-track",
                    null, Encrypt.getEncrypt(mContext.getAppId(), jsonData.toString()) , listener);

        } catch (JSONException e) {
            // A JSON failure sends nothing and never calls the listener, so callers must not wait
            // on a callback.
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }

    }

    /**
     * send events to a server in JSON format.
     * @param events events
     * @param listener callback
     */
    public void sendEvents(List<JSONObject> events, Listener listener) {
        // An empty list still posts an encrypted empty array.
        JSONArray reqBody = new JSONArray();

        for (JSONObject jsonObject : events) {
            reqBody.put(jsonObject);
        }

        sendRequestAsyncPost(mServerIP + "/v2/event", null,
                Encrypt.getEncrypt(mContext.getAppId(), reqBody.toString()), listener);
    }

    /**
     * Send a heartbeat
     * @param listener callback
     */
    public void sendHeartbeat(Listener listener) {
        // Heartbeat and new-account posts carry an empty unencrypted body; the headers alone
        // identify the caller.
        sendRequestAsyncPost(mServerIP + "/v2/common/heartbeat", null, "", listener);
    }

    /**
     * send install referrer
     * @param referrer referrer
     * @param listener callback
     */
    public void sendInstallReferrer(String referrer, Listener listener) {
        try {
            JSONObject reqBody = new JSONObject();
            reqBody.put("referrer", referrer);

            sendRequestAsyncPost(mServerIP + "/v2/event/install", null,
                    Encrypt.getEncrypt(mContext.getAppId(), reqBody.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * send launch referrer
     * @param type referrer type
     * @param trackingId tracking ID
     * @param listener call back
     */
    public void sendLaunchReferrer(String type, String trackingId, Listener listener) {
        try {
            JSONObject reqBody = new JSONObject();
            reqBody.put("type", type);
            reqBody.put("trackId", trackingId);

            sendRequestAsyncPost(mServerIP + "/v2/event/launch", null,
                    Encrypt.getEncrypt(mContext.getAppId(), reqBody.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Send information of new account
     * @param listener callback
     */
    public void sendNewAccount(Listener listener) {
        sendRequestAsyncPost(mServerIP + "/v2/common/new-account", null, "", listener);
    }

    /**
     * Send offline indexes to a server, one per line
     * @param indexes indexes
     * @param listener callback
     */
    public void sendOfflineIndexes(List<String> indexes, Listener listener){
        String url = mServerIP + "/offline/bulk";
        // Copies the cached headers so the extra content type does not leak into other requests.
        Map<String, String> headers = new HashMap<String, String>(mHttpHeaders);
        headers.put("Content-type","plain/text");

        StringBuilder body = new StringBuilder();

        // Newline-joined with no trailing newline: for a, b the body is a then newline then b; an
        // empty list sends an empty body.
        for (int loop = 0; loop < indexes.size(); loop++) {
            body.append(indexes.get(loop));
            if (loop < indexes.size() - 1) {
                body.append('\n');
            }
        }

        sendRequestAsyncPost(url, null, headers, body.toString(), listener);
    }

    /**
     * send play time
     * @param playTime play time
     * @param listener call back
     */
    public void sendPlayTime(long playTime, Listener listener) {
        try {
            JSONObject reqBody = new JSONObject();
            reqBody.put("playTime", playTime);

            sendRequestAsyncPost(mServerIP + "/v2/common/time/play", null,
                    Encrypt.getEncrypt(mContext.getAppId(), reqBody.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * send received event
     * @param events events
     * @param listener callback 
     */
    public void sendPresentReceivedEvents(List<JSONObject> events, Listener listener) {
        JSONArray reqBody = new JSONArray();

        for (JSONObject jsonObject : events) {
            reqBody.put(jsonObject);
        }

        sendRequestAsyncPost(mServerIP + "/v2/event/present/receive", null,
                Encrypt.getEncrypt(mContext.getAppId(), reqBody.toString()), listener);
    }

    /**
     * send sent event
     * @param events events
     * @param listener callback
     */
    public void sendPresentSentEvents(List<JSONObject> events, Listener listener) {
        JSONArray reqBody = new JSONArray();

        for (JSONObject jsonObject : events) {
            reqBody.put(jsonObject);
        }

        sendRequestAsyncPost(mServerIP + "/v2/event/present/send", null,
                Encrypt.getEncrypt(mContext.getAppId(), reqBody.toString()), listener);
    }

    /**
     * send profile info
     * @param profile profile info in JSON format
     * @param isUpdate create a new profile or update the existing profile
     * @param listener callback
     */
    public void sendProfile(JSONObject profile, boolean isUpdate, Listener listener) {
        // The query has no value; the presence of update alone selects update over create.
        String query = isUpdate ? "?update" : "";
        // A null profile throws here, before any request is made.
        sendRequestAsyncPost(mServerIP + "/v2/profile" + query, null,
                Encrypt.getEncrypt(mContext.getAppId(), profile.toString()), listener);
    }

    /**
     * send return time
     * @param returnTime return time
     * @param listener callback
     */
    public void sendReturnTime(long returnTime, Listener listener) {
        try {
            JSONObject returnTimeJson = new JSONObject();
            returnTimeJson.put("returnTime", returnTime);
            sendRequestAsyncPost(mServerIP + "/v2/common/time/return", null,
                    Encrypt.getEncrypt(mContext.getAppId(), returnTimeJson.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * send sequential events
     * @param events events
     * @param listener callback
     */
    public void sendSequentialEvents(List<JSONObject> events, Listener listener) {
        JSONArray reqBody = new JSONArray();

        for (JSONObject jsonObject : events) {
            reqBody.put(jsonObject);
        }

        sendRequestAsyncPost(mServerIP + "/v2/event/sequence", null,
                Encrypt.getEncrypt(mContext.getAppId(), reqBody.toString()), listener);
    }

    /**
     * Replace Server IP
     * @param serverIP serverIP
     */
    void setServerIP(String serverIP){
        // Later sends use the new server; requests already started keep the URL they were built
        // with.
        mServerIP = serverIP;
    }

}
