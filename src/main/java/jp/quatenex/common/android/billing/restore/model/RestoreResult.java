/*
 * Outcome of a restore. result is true with products and returnParam, or false with a
 * BillingError. Each constructor fills only one side and leaves the other null.
 * RestoreAction.onFinish reads result to decide whether error needs a message.
 */
package jp.quatenex.common.android.billing.restore.model;

import java.util.List;

import jp.quatenex.common.android.billing.BillingError;

public class RestoreResult {
    public boolean result;
    public List<RestoreProduct> products;
    public String returnParam;
    public BillingError error;

    /**
     * Leaves result false and every reference null, so a caller must fill in error before onFinish
     * reads it.
     */
    public RestoreResult() {
    }

    public RestoreResult(List<RestoreProduct> products, String returnParam) {
        result = true;
        this.products = products;
        this.returnParam = returnParam;
    }

    public RestoreResult(BillingError error) {
        this.result = false;
        this.error = error;
    }

    @Override
    public String toString() {
        return "RestoreResult [result=" + result + ", products=" + products + ", returnParam=" + returnParam
                + ", error=" + error + "]";
    }

}
