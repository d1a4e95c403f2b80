/*
 * Immutable, generic result of parsing a response: HTTP code, optional typed data, status code,
 * status message and optional exception. All five fields are required; absence is expressed
 * through Optional instead of null, so accessors never return null and callers check isPresent().
 */
package com.linecorp.game.network.android.http.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Optional;

final class AutoValue_ParsedResponse<T> extends ParsedResponse<T> {

    private final Long httpCode;
    private final Optional<T> data;
    private final Long statusCode;
    private final String statusMessage;
    private final Optional<Exception> e;

    /**
     * Rejects null for every argument, including both Optionals, with a NullPointerException
     * naming the field. Callers must pass Optional.absent(), for example
     * ParsedResponse.NO_EXCEPTION, instead of null.
     */
    AutoValue_ParsedResponse(
            Long httpCode,
            Optional<T> data,
            Long statusCode,
            String statusMessage,
            Optional<Exception> e) {
        if (httpCode == null) {
            throw new NullPointerException("Null httpCode");
        }
        this.httpCode = httpCode;
        if (data == null) {
            throw new NullPointerException("Null data");
        }
        this.data = data;
        if (statusCode == null) {
            throw new NullPointerException("Null statusCode");
        }
        this.statusCode = statusCode;
        if (statusMessage == null) {
            throw new NullPointerException("Null statusMessage");
        }
        this.statusMessage = statusMessage;
        if (e == null) {
            throw new NullPointerException("Null e");
        }
        this.e = e;
    }

    @Override
    public Long httpCode() {
        return httpCode;
    }

    @Override
    public Optional<T> data() {
        return data;
    }

    @Override
    public Long statusCode() {
        return statusCode;
    }

    @Override
    public String statusMessage() {
        return statusMessage;
    }

    @Override
    public Optional<Exception> e() {
        return e;
    }

    @Override
    public String toString() {
        return "ParsedResponse{"
                + "httpCode=" + httpCode + ", "
                + "data=" + data + ", "
                + "statusCode=" + statusCode + ", "
                + "statusMessage=" + statusMessage + ", "
                + "e=" + e
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The type argument is erased at runtime, so this compares against any ParsedResponse<?>.
        // Data is compared by Optional equality, meaning two absent values match, and two present
        // values match only when their contents are equal. Since Exception keeps identity equals,
        // present exceptions must be the same object.
        if (o instanceof ParsedResponse) {
            ParsedResponse<?> that = (ParsedResponse<?>) o;
            return (this.httpCode.equals(that.httpCode()))
                    && (this.data.equals(that.data()))
                    && (this.statusCode.equals(that.statusCode()))
                    && (this.statusMessage.equals(that.statusMessage()))
                    && (this.e.equals(that.e()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes httpCode, data, statusCode, statusMessage and e in order, multiplying h by
        // 1000003 before XORing each field's hash. No null guard is needed because the constructor
        // rejects nulls.
        int h = 1;
        h *= 1000003;
        h ^= httpCode.hashCode();
        h *= 1000003;
        h ^= data.hashCode();
        h *= 1000003;
        h ^= statusCode.hashCode();
        h *= 1000003;
        h ^= statusMessage.hashCode();
        h *= 1000003;
        h ^= e.hashCode();
        return h;
    }

}
