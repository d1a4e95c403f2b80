/*
 * Reserves a purchase with a server and parses the JSON reply into a ReservationResult.
 * reservePurchaseByJson builds a JSON body from PurchaseInfo and wraps it in a POST, then hands it
 * to reservePurchase, which waits on HttpUtil.checkApiDelay, executes the request and copies
 * status, message, error code, order id and an extras map. Failures become fixed status codes
 * rather than exceptions. Unknown-host errors retry by recursion, bounded by a counter held on the
 * instance.
 */
package jp.quatenex.common.android.billing.api.request;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 決済要求
 *
 */
@Deprecated
public class ReservationAPIImpl implements ReservationAPI{

    public static BillingLog log = new BillingLog("billing");
    
    /**
     * Keys read from the reservation reply JSON.
     */
    private final String paramReserveStatus = "status";
    private final String paramReserveError = "errorCode";
    private final String paramReserveMsg = "msg";
    private final String paramReserveOrderId = "orderId";
    private final String paramReserveExtras = "extras";
    
    private final int retryMax = 3;
    /**
     * Shared by every call on this instance and only incremented, so three retries in total use it
     * up for the instance's lifetime.
     */
    private int retryCount = 0;
    
    /**
     * Flattens one level of a JSON object into strings: for {"a":1} the map holds a mapped to "1",
     * and nested values become their text form through optString. Null input returns null, so
     * result.extras is null when the reply has no extras object.
     */
    private static Map<String, String> getMapFromJson(JSONObject json) {
        if (json == null) return null;
        
        Iterator<String> iterator = json.keys();
        Map<String, String> map = new HashMap<String, String>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = json.optString(key);
            map.put(key, value);
        }
        return map;
    }

    @Override
    public ReservationResult reservePurchase(HttpRequestBase httpRequest) {
        
        log.debug("reservePurchase start " + String.valueOf(httpRequest.getURI()));
        //確認API制限
        HttpUtil.checkApiDelay();

        ReservationResult result = new ReservationResult();
        HttpClient client = HttpUtil.getHttpClient();
        try{
            //送信
            HttpResponse response = client.execute(httpRequest);
            //応答の解析　
            HttpEntity entity = response.getEntity();
            if(entity != null){
                String jsonStr = EntityUtils.toString(entity);
                log.debug("reservePurchase response:" + jsonStr);
                JSONObject jsonObj = new JSONObject(jsonStr);
                
                // A missing status throws JSONException and ends as status 92; the other fields
                // default to empty strings.
                result.status = jsonObj.getInt(paramReserveStatus);
                result.message = jsonObj.optString(paramReserveMsg, "");
                result.errorCode = jsonObj.optString(paramReserveError, "");
                result.nhnOrderId = jsonObj.optString(paramReserveOrderId, "");
                
                result.extras = getMapFromJson(jsonObj.optJSONObject(paramReserveExtras));
            }else{
                result.status = 92;
                result.message = "response Entity error";
            }
        }catch(UnknownHostException e){
            log.debug("BillingAPI reservePurchase UnknownHostException");
            // The retry reuses the same request object, and the recursive call's result replaces
            // this one.
            if(retryCount < retryMax){
                retryCount = retryCount + 1;
                result = reservePurchase(httpRequest);
            }else{
                result.status = 91;
                result.message = "UnknownHostException";
            }
        }catch(ClientProtocolException e){
            log.debug("BillingAPI reservePurchase ClientProtocolException");
            result.status = 92;
            result.message = "ClientProtocolException";
        }catch(IOException e){
            log.debug("BillingAPI reservePurchase IOException");
            result.status = 92;
            result.message = "IOException";
        }catch(JSONException e){
            log.debug("BillingAPI reservePurchase JSONException");
            result.status = 92;
            result.message = "JSONException";
        }catch (Exception e) {
            log.debug("BillingAPI reservePurchase Exception");
            // Any other failure, including runtime errors while parsing, ends as status 99.
            result.status = 99;
            result.message = "Exception";
        }
        
        return result;
        
    }
    
    /**
     * Builds a POST whose body is the reservation JSON from ParameterUtil, then runs the shared
     * reservePurchase path.
     */
    public ReservationResult reservePurchaseByJson(String rawUrl,PurchaseInfo purchaseInfo) {
        
        log.debug("reservePurchaseByJson url : " + rawUrl);
        //HTTPリクエストの作成
        JSONObject json = ParameterUtil.makeReservationJSonParam(purchaseInfo);
        HttpPost httpRequest = HttpUtil.getHttpPost(rawUrl, json.toString());
        return reservePurchase(httpRequest);
    }
    
}
