/*
 * Holds the data for one purchase confirmation: a URL, order and user ids, signed data with its
 * signature, the PG gateway and an iabVersion string. All fields are public and mutable, and
 * toString prints every one of them.
 */
package jp.quatenex.common.android.billing.model;

import jp.quatenex.common.android.billing.PG;

public class ConfirmInfo {
    public String url;
    public String nhnOrderId; //nhn order Id
    public String userId;
    public String signedData;
    public String signature;
    public String iabVersion = "";
    
    public PG pg;

    /**
     * iabVersion is replaced by the argument here, so a null argument overrides the empty-string
     * default.
     */
    public ConfirmInfo(String url, String nhnOrderId, String userId, String signedData, String signature,
                       PG pg, String iabVersion) {
        this.url = url;
        this.nhnOrderId = nhnOrderId;
        this.userId = userId;
        this.signedData = signedData;
        this.signature = signature;
        this.pg = pg;
        this.iabVersion = iabVersion;
    }

    /**
     * Sets only pg; the other fields stay null, except iabVersion, which keeps its empty-string
     * default.
     */
    public ConfirmInfo(PG pg) {
        this.pg = pg;
    }

    @Override
    public String toString() {
        return "ConfirmInfo [url=" + url + ", nhnOrderId=" + nhnOrderId + ", userId=" + userId + ", signedData="
                + signedData + ", signature=" + signature + ", pg=" + pg + ", iabVersion=" + iabVersion + "]";
    }

}
