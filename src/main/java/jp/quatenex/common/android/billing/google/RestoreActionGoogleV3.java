/*
 * Restores Google IAB v3 purchases by sending every receipt the store still holds to the receipt
 * confirm. It gets the plugin through PG.GOOGLE, which requires create() to have run. It then
 * checks V3 support and queries the purchases synchronously, so each failure ends with onFail. An
 * empty list ends with an empty success, without a confirm.
 */
package jp.quatenex.common.android.billing.google;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

/**
 * 구글 IAB V3에 대한 상품 복원을 담당하는 객체
 */
public class RestoreActionGoogleV3 extends RestoreAction {

    private static BillingLog log = new BillingLog(GoogleConsts.TAG);

    @Override
    protected void onPostRestore() {
    }

    @Override
    protected void onStartRestore() {

        BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
        if (plugin == null) {
            // Reports (1, 1) when BillingManagerGooglePlugin.create() has not run.
            onFail(1, 1, "plugin_is_null");
            return;
        }

        // V3 지원 여부 체크
        int supportResult = plugin.isV3BillingSupported();
        if (supportResult != 0) {
            // Uses the same (1, 21) code that purchaseStartIab3 uses for a support failure.
            onFail(1, 21, "billing_supported_fail");
        } else {
            // IAB V3 가능
            GetPurchaseResult result = plugin.getPurchases();

            if (result == null || result.isSuccessed() == false) {
                log.debug("onStartRestore getPurchases result fail");
                onFail(3, 1, "getPurchases_fail");
                return;
            }

            ArrayList<Purchase> purchaseList = (ArrayList<Purchase>) result.getPurchaseList();

            if (purchaseList == null || purchaseList.size() == 0) {
                log.debug("onStartRestore list 0");
                // An empty inventory counts as success with an empty list and no server confirm.
                onSuccess(new ArrayList<>(), restoreRequest.returnParam);
                return;
            }

            // Each purchase adds its original JSON and signature, so all receipts are sent
            // together in one confirmRestore.
            RestoreReceipt restoreReceipt = new RestoreReceipt(String.valueOf(GoogleConsts.IAB_VER_3));
            Iterator<Purchase> iter = purchaseList.iterator();
            while (iter.hasNext()) {
                Purchase purchase = iter.next();
                restoreReceipt.addReceiptInfo(purchase.getOriginalJson(), purchase.getSignature());
            }

            // 영수증 확인
            confirmRestore(restoreReceipt);
        }
    }

}
