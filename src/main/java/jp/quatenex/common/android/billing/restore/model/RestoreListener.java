/*
 * Callback that receives a RestoreResult.
 */
package jp.quatenex.common.android.billing.restore.model;

public interface RestoreListener {
    public void onRestoreResult(RestoreResult result);
}
