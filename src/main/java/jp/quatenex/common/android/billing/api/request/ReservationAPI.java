package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.ReservationResult;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 決済予約
 * 外部からの利用は不可
 *
 */
@Deprecated
public interface ReservationAPI {


    /**
     * 購入リクエスト
     * @param httpRequest 予約リクエスト
     * @return 予約結果
     */
    public ReservationResult reservePurchase(HttpRequestBase httpRequest);
}
