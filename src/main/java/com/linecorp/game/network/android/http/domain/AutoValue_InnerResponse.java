/*
 * Immutable record of one exchange: a required txid and code, plus an optional raw JSON payload
 * and an optional exception. The constructor enforces the required fields, and equality and
 * hashing cover all four fields, so two records match only when every field matches.
 */
package com.linecorp.game.network.android.http.domain;

import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;

import javax.annotation.Nullable;

final class AutoValue_InnerResponse extends InnerResponse {

    private final String txid;
    private final JsonObject httpResData;
    private final Long code;
    private final Exception e;

    /**
     * Fails fast with a NullPointerException naming the field when txid or code is null. The other
     * two fields may be null and are stored as given.
     */
    AutoValue_InnerResponse(
            String txid,
            @Nullable JsonObject httpResData,
            Long code,
            @Nullable Exception e) {
        if (txid == null) {
            throw new NullPointerException("Null txid");
        }
        this.txid = txid;
        this.httpResData = httpResData;
        if (code == null) {
            throw new NullPointerException("Null code");
        }
        this.code = code;
        this.e = e;
    }

    @Override
    public String txid() {
        return txid;
    }

    @Nullable
    @Override
    public JsonObject httpResData() {
        return httpResData;
    }

    @Override
    public Long code() {
        return code;
    }

    @Nullable
    @Override
    public Exception e() {
        return e;
    }

    @Override
    public String toString() {
        return "InnerResponse{"
                + "txid=" + txid + ", "
                + "httpResData=" + httpResData + ", "
                + "code=" + code + ", "
                + "e=" + e
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Each nullable field equals only null or an equal value. Exception does not override
        // equals, so e matches only the same exception object, or null against null.
        if (o instanceof InnerResponse) {
            InnerResponse that = (InnerResponse) o;
            return (this.txid.equals(that.txid()))
                    && (this.httpResData == null ? that.httpResData() == null : this.httpResData.equals(that.httpResData()))
                    && (this.code.equals(that.code()))
                    && (this.e == null ? that.e() == null : this.e.equals(that.e()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds txid, httpResData, code and e in that order, each step multiplying by 1000003 and
        // XORing the field hash. A null httpResData or e adds 0, and reordering the steps would
        // change every hash value.
        int h = 1;
        h *= 1000003;
        h ^= txid.hashCode();
        h *= 1000003;
        h ^= (httpResData == null) ? 0 : httpResData.hashCode();
        h *= 1000003;
        h ^= code.hashCode();
        h *= 1000003;
        h ^= (e == null) ? 0 : e.hashCode();
        return h;
    }

}
