/*
 * Sends a post-purchase confirmation to a server and turns its JSON reply into a ConfirmResult.
 * confirmPurchase waits on HttpUtil.checkApiDelay, builds form parameters with ParameterUtil,
 * posts them, and copies the status and optional fields from the reply. Network and parse failures
 * become fixed status codes instead of thrown exceptions, so callers always get a result. An
 * unknown-host failure retries by calling the method again, limited by a counter kept on the
 * instance.
 */
package jp.quatenex.common.android.billing.api.request;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAPIImpl implements ConfirmAPI {

    public static BillingLog log = new BillingLog("billing");
    
    private final int retryMax = 3;
    /**
     * Counts unknown-host retries for every call on this instance and is only incremented, so
     * after three retries any later unknown-host failure here yields status 91 at once.
     */
    private int retryCount = 0;
    
    /**
     * 購入後のコンファーム処理
     * @param confirmInfo コンファーム情報
     */
    @Override
    public ConfirmResult confirmPurchase(ConfirmInfo confirmInfo){
        
        log.debug("confirmPurchase url : " + confirmInfo.url);
        
        //確認API制限
        HttpUtil.checkApiDelay();
        
        // The result carries the order id from the start, so even early failures identify the
        // order.
        ConfirmResult result = new ConfirmResult(confirmInfo.nhnOrderId);
        HttpClient client = HttpUtil.getHttpClient();
        //リクエストからメッセージの作成
        ArrayList<NameValuePair> param = ParameterUtil.makePurchaseConfirmListParam(confirmInfo);
        HttpPost post = HttpUtil.getHttpPost(confirmInfo.url, param);
        // A null post ends the call with status 99 before any network traffic.
        if (post == null) {
            result.status = 99;
            result.message = "HttpPost create fail " + confirmInfo.url;
            return result;
        }
        
        try{
            //送信と応答取得
            HttpResponse response = client.execute(post);
            //応答からデータ解析 
            HttpEntity entity = response.getEntity();
            if(entity != null){
                String responseStr = EntityUtils.toString(entity);
                log.debug("confirmPurchase response:" + responseStr);
                
                //レスポンスから結果情報を解析
                JSONObject responseJson = new JSONObject(responseStr);
                // status is required: a reply without it throws JSONException and ends as status
                // 99, while the other fields fall back to empty strings or false.
                result.status = responseJson.getInt("status");
                result.message = responseJson.optString("msg"  , "");
                result.errorCode = responseJson.optString("errorCode"  , "");
                result.returnParam = responseJson.optString("returnParam", "");
                result.level = responseJson.optString("level"  , "");
                result.retry = responseJson.optBoolean("retriable", false);
            }else{
                result.status = 92;
            }
        }catch(UnknownHostException e){
            log.debug("BillingAPI confirmPurchase UnknownHostException" , e);
            // Each retry reruns the whole method, including the delay check and request building,
            // and its result replaces this one; on a fresh instance that is at most four attempts.
            if(retryCount < retryMax){
                retryCount = retryCount + 1;
                result = confirmPurchase(confirmInfo);
            }else{
                result.status = 91;
            }
        }catch(ClientProtocolException e){
            log.debug("BillingAPI confirmPurchase ClientProtocolException" , e);
            result.status = 92;
            result.message = "ClientProtocolException";
        }catch(IOException e){
            log.debug("BillingAPI confirmPurchase IOException" , e);
            result.status = 92;
            result.message = "ClientProtocolException";
        }catch(JSONException e){
            log.debug("BillingAPI confirmPurchase JSONException" , e);
            result.status = 99;
            result.message = "ClientProtocolException";
        }catch (Exception e) {
            log.debug("BillingAPI confirmPurchase Exception" , e);
            result.status = 99;
            result.message = "ClientProtocolException";
        }
        return result;
        
    }

}
