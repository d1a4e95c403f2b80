/*
 * Immutable record of one HTTP exchange: a required txid and code, an optional HttpResData holding
 * headers and body, and an optional exception. Unlike InnerResponse, the payload is a typed value
 * object rather than raw JSON, so its equality follows HttpResData's own value comparison.
 */
package com.linecorp.game.network.android.http.domain;

import javax.annotation.Nullable;

final class AutoValue_Response extends Response {

    private final String txid;
    private final HttpResData httpResData;
    private final Long code;
    private final Exception e;

    /**
     * Throws NullPointerException with the field name when txid or code is null. A null
     * httpResData or e is kept as is.
     */
    AutoValue_Response(
            String txid,
            @Nullable HttpResData httpResData,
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
    public HttpResData httpResData() {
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
        return "Response{"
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
        // The nullable fields compare null-to-null or by equals. httpResData compares by headers
        // and body, while e matches only the same Exception instance.
        if (o instanceof Response) {
            Response that = (Response) o;
            return (this.txid.equals(that.txid()))
                    && (this.httpResData == null ? that.httpResData() == null : this.httpResData.equals(that.httpResData()))
                    && (this.code.equals(that.code()))
                    && (this.e == null ? that.e() == null : this.e.equals(that.e()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Four rounds, one per field, each multiplying by 1000003 and then XORing, with 0 used for
        // null httpResData or e.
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
