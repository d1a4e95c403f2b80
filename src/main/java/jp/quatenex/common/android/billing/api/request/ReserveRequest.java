/*
 * Declares a single method that builds an HTTP request for a reservation from a raw URL and
 * purchase information.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.PurchaseInfo;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 決済プロトコル方式の抽象化
 * 
 * 外部からの利用は不可
 *
 */
@Deprecated
public interface ReserveRequest {

    public HttpRequestBase getHttpRequest(String rawUrl, PurchaseInfo purchaseInfo);
}
