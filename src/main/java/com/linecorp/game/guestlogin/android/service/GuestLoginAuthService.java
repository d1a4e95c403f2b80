/*
 * Runs one guest-login call to the server on its own thread and reports the result through an
 * Android Handler. The constructor fixes the https base address, request type, app id, UUID and
 * timeout, and puts the app id and device id headers into a single HttpReqParams.
 * prepareToSendAuthRequest then sets the URL and a JSON body that carries a random salt and a
 * SHA-256 hash. run posts that body through HttpManagerImpl and sends the handler a Message whose
 * what is the request type. prepareToSendAuthRequest must therefore be called before start.
 */
package com.linecorp.game.guestlogin.android.service;

import android.os.Handler;
import android.os.Message;

import com.linecorp.game.guestlogin.android.constant.ConstantInfo;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthInfo;
import com.linecorp.game.guestlogin.android.domain.HttpReqParams;
import com.linecorp.game.guestlogin.android.domain.HttpResData;
import com.linecorp.game.guestlogin.android.http.HttpManagerImpl;
import com.linecorp.game.guestlogin.android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginAuthService extends Thread implements Runnable {
    private static final String TAG = GuestLoginAuthService.class.getName();

    private static final String PROTOCOL_NAME = "https://";

    private Handler mHandler = null;

    /**
     * Together with sendRequestType, decides which branch prepareToSendAuthRequest takes.
     */
    private boolean isAlreadyAuthorized = false;

    /**
     * Set for the duration of run; a run that finds it already set sends nothing.
     */
    private boolean isRunning = false;

    /**
     * 4097 selects the add-user request and 4098 the refresh-token request, in both
     * prepareToSendAuthRequest and run.
     */
    private int sendRequestType = 0;

    private String strAppId = "";

    private String strUUID = "";

    private String strURL = "";

    private String strServerAddress = "";

    private int connTimeout = 0;

    /**
     * Headers are set once in the constructor and the entity in prepareToSendAuthRequest. This
     * same object is passed to the POST in run.
     */
    private HttpReqParams httpReqParams = null;
    private HttpResData httpResData = null;


    private HttpManagerImpl httpManager = null;

    public GuestLoginAuthService(GuestLoginAuthInfo guestLoginAuthInfo, Handler handler, String serverAddress, String strCommonDeviceUUID, int connectionTimeout) {
        Log.d(TAG, "constructor is called. authInfo:" + guestLoginAuthInfo + ", handler:" + handler + ", serverUrl:" + serverAddress + ", commonDeviceUUID:"
                + strCommonDeviceUUID + ", connectionTimeout:" + connectionTimeout);
        mHandler = handler;
        // build connection url
        StringBuffer sbURL = new StringBuffer();
        sbURL.append(serverAddress);
        if (!serverAddress.startsWith(PROTOCOL_NAME)) {
            sbURL.insert(0, PROTOCOL_NAME);
        }
        strServerAddress = sbURL.toString();
        connTimeout = connectionTimeout;
        isAlreadyAuthorized = guestLoginAuthInfo.isAlreadyAuthorized();
        sendRequestType = guestLoginAuthInfo.getRequestType();
        strAppId = guestLoginAuthInfo.getStrAppID();
        strUUID = guestLoginAuthInfo.getStrUUID();

        httpManager = new HttpManagerImpl();
        httpReqParams = new HttpReqParams();
        httpResData = new HttpResData();
        
        // set map
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-Linegame-AppId", strAppId);
        headerMap.put("X-Linegame-DeviceId", strCommonDeviceUUID);

        httpReqParams.setHeaders(headerMap);
        
        Log.d(TAG, "constructor is finished.");
    }
    
    /**
     * Returns the hex SHA-256 of the UTF-8 bytes. Each byte is masked to 0..255 and padded to two
     * digits, so 0x0a gives "0a" and a successful result is 64 lowercase characters. On any
     * exception the empty string is returned and the error is only logged.
     */
    private String getHashString(String strOrg) {
        Log.d(TAG, "is called.");
        String strHash = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte byteData[] = messageDigest.digest(strOrg.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                String strHex = Integer.toHexString(byteData[i] & 0xff);
                if (strHex.length() == 1) sb.append('0');
                sb.append(strHex);
            }
            strHash = sb.toString();

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        Log.d(TAG, "hashString:" + strHash);
        Log.d(TAG, "is finished.");
        return strHash;
    }

    public boolean isRunning() {
        return this.isRunning;
    }

    /**
     * Reads only the refresh token from its argument; the authorized flag and request type come
     * from the info given to the constructor. Any combination other than authorized with 4098 or
     * unauthorized with 4097 leaves strURL and the entity untouched.
     */
    public void prepareToSendAuthRequest(GuestLoginAuthInfo guestLoginAuthInfo) {
        Log.d(TAG, "is called. guestLoginAuthInfo:" + guestLoginAuthInfo);
        if (guestLoginAuthInfo != null) {

            JSONObject jsonObject = new JSONObject();

            if (isAlreadyAuthorized && sendRequestType == 4098) {
                // REFRESH_TOKEN path
                strURL = strServerAddress + "/" + ConstantInfo.apiPath.get("refreshToken") + strAppId + "/" + strUUID;
                Log.i(TAG, "strURL :" + strURL);

                try {
                    String strGuestToken = guestLoginAuthInfo.getStrRefreshToken();

                    long salt = new SecureRandom().nextLong();


                    jsonObject.put("refreshToken", strGuestToken);
                    jsonObject.put("salt", salt);
                    // The hash covers app id, UUID, token, the salt in decimal and the seven UUID
                    // characters at indexes 13 to 19. A UUID shorter than 20 characters makes
                    // substring throw StringIndexOutOfBoundsException, which the JSONException
                    // catch does not handle.
                    jsonObject.put("hash", getHashString(strAppId + strUUID + strGuestToken + salt + strUUID.substring(13, 20)));
                    httpReqParams.setEntity(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "JSONException occurred", e);
                }

            } else if (!isAlreadyAuthorized && sendRequestType == 4097) {
                // addUser path
                // setting url, body
                strURL = strServerAddress + "/" + ConstantInfo.apiPath.get("addUser") + strAppId + "/" + strUUID;
                Log.i(TAG, "strURL :" + strURL);

                try {
                    // The cast keeps only the low 32 bits of the random long, so this salt, and
                    // its decimal text in the hash, fits an int.
                    int salt = (int) new SecureRandom().nextLong();

                    jsonObject.put("salt", salt);
                    jsonObject.put("hash", getHashString(strAppId + strUUID + salt + strUUID.substring(13, 20)));
                    Log.i(TAG, "body : " + jsonObject.toString());
                    // set the body
                    httpReqParams.setEntity(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "JSONException occurred", e);
                }
            }
        } else {
            Log.e(TAG, "guestLoginAuthInfo is null");
        }
    }

    @Override
    public void run() {
        super.run();
        Log.d(TAG, "run start. isRunning :" + isRunning);
        if (!isRunning) {
            setRunning(true);
            switch (sendRequestType) {
            case 4097:
                // ADD_USER
                // Make HttpManager to connect server
                Log.d(TAG, "run ADD_USER :" + strURL);
                httpResData = httpManager.httpCallWithPOST(strURL, true, connTimeout, httpReqParams);
               
                Log.d(TAG, "run ADD_USER receive:" + httpResData.getResCode() + ", resTime:" +httpResData.getResTime());
                // arg1 is resCode: 200 on success, the HTTP status for other responses, or -1 when
                // no usable response arrived. obj is the response body or the exception text, and
                // arg2 is always 0.
                Message msg = mHandler.obtainMessage();
                msg.what = 4097;
                msg.arg1 = httpResData.getResCode();
                msg.arg2 = 0;
                msg.obj = httpResData.getResBody();
                // send Message to handler
                mHandler.sendMessage(msg);
                break;

            case 4098:
              //REFRESH_TOKEN
                Log.d(TAG, "run REFRESH_TOKEN :" + strURL);
                httpResData = httpManager.httpCallWithPOST(strURL, true, connTimeout, httpReqParams);
                Log.d(TAG, "run REFRESH_TOKEN :" + httpResData.getResCode() + ", resTime:" +httpResData.getResTime());
                Message msg2 = mHandler.obtainMessage();
                msg2.what = 4098;
                msg2.arg1 = httpResData.getResCode();
                msg2.arg2 = 0;
                msg2.obj = httpResData.getResBody();
                // send Message to handler
                mHandler.sendMessage(msg2);
                break;
            default:
                break;
            }
            // Cleared only after the Message is sent, so the guard covers the whole request.
            setRunning(false);
        }
        Log.d(TAG, "run end.  isRunning :" + isRunning);
    }

    public void setRunning(boolean isRun) {
        isRunning = isRun;
    }
}
