/*
 * Immutable reply to a push registration, holding the success flag and the JSON data object. The
 * constructor throws NullPointerException if either is null, and equals and hashCode compare and
 * mix exactly these two fields.
 */
package com.linecorp.game.pushadapter.android.http.domain;

import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;

final class AutoValue_ResRegisterBody extends ResRegisterBody {

    private final Boolean success;
    private final JsonObject data;

    AutoValue_ResRegisterBody(
        Boolean success,
        JsonObject data) {
        if (success == null) {
            throw new NullPointerException("Null success");
        }
        this.success = success;
        if (data == null) {
            throw new NullPointerException("Null data");
        }
        this.data = data;
    }

    @Override
    public Boolean success() {
        return success;
    }

    @Override
    public JsonObject data() {
        return data;
    }

    @Override
    public String toString() {
        return "ResRegisterBody{"
            + "success=" + success + ", "
            + "data=" + data
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any ResRegisterBody through its accessors; data equality follows
        // JsonObject.equals, which compares the objects' members.
        if (o instanceof ResRegisterBody) {
            ResRegisterBody that = (ResRegisterBody) o;
            return (this.success.equals(that.success()))
                 && (this.data.equals(that.data()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same mixing as the request body: h = ((1000003 ^ success.hashCode()) * 1000003) ^
        // data.hashCode(), with int overflow wrapping.
        int h = 1;
        h *= 1000003;
        h ^= this.success.hashCode();
        h *= 1000003;
        h ^= this.data.hashCode();
        return h;
    }

}
