/*
 * Abstract value type for one billing record: seven strings (cpId, currency, price, productId,
 * reservationOrderId, reservationStatus, txid) and a Boolean isVirtualPurchase. create passes them
 * to AutoValue_LGInAppBillingModel in that order.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGInAppBillingModel {
    public static LGInAppBillingModel create(String cpId, String currency, String price, String productId, String reservationOrderId, String reservationStatus, String txid, Boolean isVirtualPurchase) {
        return new AutoValue_LGInAppBillingModel(cpId, currency, price, productId, reservationOrderId, reservationStatus, txid, isVirtualPurchase);
    }
    public static Type typeToken() {
        return AutoValue_LGInAppBillingModel.class;
    }

    public abstract String cpId();//cp id
    public abstract String currency();//통화단위 
    /**
     * Held as a String rather than a number, so any parsing or arithmetic is left to the caller.
     */
    public abstract String price();//price
    public abstract String productId();//게임에서 구매되는 상품의 고유한 id
    public abstract String reservationOrderId();//LGCore에서 예약된 orderId
    public abstract String reservationStatus();//예약 상태
    public abstract String txid();
    /**
     * Deprecated, yet create still takes it as its last argument.
     */
    @Deprecated public abstract Boolean isVirtualPurchase();//가상결제 테스트

}
