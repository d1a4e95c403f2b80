/*
 * Confirms a restore receipt with a server and parses the reply, including the restored products
 * on success. confirmRestore waits on HttpUtil.checkApiDelay, posts form parameters from
 * ParameterUtil.makeRestoreConfirmListParam, and copies status and optional fields into a
 * RestoreConfirmResult; only when isSucceed holds does getProductArray turn the products array
 * into RestoreProduct objects. Failures map to fixed status codes instead of exceptions, and
 * unknown-host errors retry recursively under a counter kept on the instance.
 */
package jp.quatenex.common.android.billing.api.request;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreConfirmAPIImpl implements RestoreConfirmAPI {
    

    public static BillingLog log = new BillingLog("billing");
    
    private final int retryMax = 3;
    /**
     * Only incremented and shared by all calls on this instance, so after three unknown-host
     * retries later ones return status 91 immediately.
     */
    private int retryCount = 0;
    
    /**
     * A null array gives an empty list, so a successful reply without products still yields an
     * empty list rather than null. productId and status are required: if any element lacks them,
     * the JSONException propagates and confirmRestore reports status 99 without storing the
     * products parsed so far; purchaseState defaults to 0 and the strings to empty.
     */
    private ArrayList<RestoreProduct> getProductArray(JSONArray array) throws JSONException {
        ArrayList<RestoreProduct> list = new ArrayList<RestoreProduct>();
        if(array != null){
            int count = array.length();
            log.debug("getProductArray count:" + count);
            for(int i = 0; i < count; i++){
                RestoreProduct product = new RestoreProduct();
                JSONObject jsonObj = array.getJSONObject(i);
                product.originalStoreOrderNo = jsonObj.optString("originalStoreOrderNo");
                product.purchaseState = jsonObj.optInt("purchaseState");
                product.productId = jsonObj.getString("productId");
                product.status = jsonObj.getInt("status");
                product.message = jsonObj.optString("msg");
                list.add(product);
            }
        }
        return list;
    }
    
    @Override
    public RestoreConfirmResult confirmRestore(String url , RestoreReceipt receipt){
        
        log.debug("confirmRestore url : " + url);
        
        //確認API制限
        HttpUtil.checkApiDelay();
        
        RestoreConfirmResult result = new RestoreConfirmResult();
        HttpClient client = HttpUtil.getHttpClient();
        //リクエストからメッセージの作成
        ArrayList<NameValuePair> param = ParameterUtil.makeRestoreConfirmListParam(receipt);
        HttpPost post = HttpUtil.getHttpPost(url, param);
        
        // A null post ends the call with status 99 before any request is sent.
        if (post == null) {
            result.status = 99;
            result.message = "HttpPost create fail " + url;
            return result;
        }
        
        try{
        
            //送信と応答取得
            HttpResponse response = client.execute(post);
            //応答からデータ解析 
            HttpEntity entity = response.getEntity();
            if(entity != null){
                String responseStr = EntityUtils.toString(entity);
                log.debug("confirmRestore response:" + responseStr);
                
                //レスポンスから結果情報を解析
                JSONObject responseJson = new JSONObject(responseStr);
                // A missing status throws here and the call ends as status 99.
                result.status = responseJson.getInt("status");
                result.message = responseJson.optString("msg"  , "");
                result.errorCode = responseJson.optString("errorCode"  , "");
                result.returnParam = responseJson.optString("returnParam", "");
                result.level = responseJson.optString("level"  , "");
                result.retry = responseJson.optBoolean("retriable", false);
                //成功時は製品情報を解析
                if(result.isSucceed()){
                    result.products = getProductArray(responseJson.optJSONArray("products"));
                }
            }else{
                result.status = 92;
            }
        }catch(UnknownHostException e){
            log.debug("BillingAPI confirmRestore UnknownHostException" , e);
            // Each retry rebuilds the request and waits on the delay check again; its result
            // replaces this one, so on a fresh instance there are at most four attempts.
            if(retryCount < retryMax){
                retryCount = retryCount + 1;
                result = confirmRestore(url, receipt);
            }else{
                result.status = 91;
            }
        }catch(ClientProtocolException e){
            log.debug("BillingAPI confirmRestore ClientProtocolException" , e);
            result.status = 92;
            result.message = "ClientProtocolException";
        }catch(IOException e){
            // UnknownHostException and ClientProtocolException are IOException subclasses, so
            // their handlers must come before this one for their own status handling to apply.
            log.debug("BillingAPI confirmRestore IOException" , e);
            result.status = 92;
            result.message = "ClientProtocolException";
        }catch(JSONException e){
            log.debug("BillingAPI confirmRestore JSONException" , e);
            result.status = 99;
            result.message = "ClientProtocolException";
        }catch (Exception e) {
            log.debug("BillingAPI confirmRestore Exception" , e);
            result.status = 99;
            result.message = "ClientProtocolException";
        }
        return result;
        
    }

}
