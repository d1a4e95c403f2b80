/*
 * Posts collected purchase-failure records as a JSON text body and reports whether the server
 * accepted them. sendFailLog builds the body with ParameterUtil.makeErrorLogJSonParam, sends it
 * through the HttpUtil client, and treats only a reply whose status is 0 as success. Every
 * failure, including an empty reply or any exception, is logged and yields false, with no retry
 * and no API delay check.
 */
package jp.quatenex.common.android.billing.api.request;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ErrorLogAPIImpl {

    public static BillingLog log = new BillingLog("billing");
    
    /**
     * エラーログの送信
     * @param rawUrl 送信先URL
     * @param nsign マーケットサイン
     * @param list 送信するエラーログ
     * @return 送信に成功したらtrue
     */
    public boolean sendFailLog(String rawUrl, String nsign, List<PurchaseFailInfo> list) {

        log.debug("sendFailLog url : " + rawUrl);
        
        // Stays false unless a parsed reply has status 0.
        boolean ret = false;
        
        HttpClient client = HttpUtil.getHttpClient();
        HttpPost post = HttpUtil.getHttpPostTextType(rawUrl, ParameterUtil.makeErrorLogJSonParam(nsign, list).toString());
        try{
            //送信と応答取得
            HttpResponse response = client.execute(post);
            //応答からデータ解析 
            HttpEntity entity = response.getEntity();
            if(entity != null){
                String responseStr = EntityUtils.toString(entity);
                log.debug("sendFailLog response:" + responseStr);
                //レスポンスからステータスを解析
                JSONObject responseJson = new JSONObject(responseStr);
                // A reply lacking status throws here and is caught below, so it also returns
                // false.
                if (responseJson.getInt("status") == 0) {
                    ret = true; 
                }
                
            }else{
                log.debug("sendFailLog response null");
            }
        }catch(UnknownHostException e){
            log.debug("ErrorLogAPIImpl UnknownHostException" , e);
        }catch(ClientProtocolException e){
            log.debug("ErrorLogAPIImpl ClientProtocolException" , e);
        }catch(IOException e){
            log.debug("ErrorLogAPIImpl IOException" , e);
        }catch (Exception e) {
            // This general catch also covers JSON parsing errors, so no exception leaves the
            // method.
            log.debug("ErrorLogAPIImpl Exception" , e);
        }
        return ret;
    }
    
}
