/*
 * Immutable value holding the six strings of a push registration request, created through
 * ReqRegisterBody.create. The constructor rejects any null with a NullPointerException naming the
 * field, so the accessors, equals, hashCode and toString can dereference every field without
 * checks. Equality and hashing both cover all six fields in the same order, so equal objects
 * always produce equal hashes.
 */
package com.linecorp.game.pushadapter.android.http.domain;

final class AutoValue_ReqRegisterBody extends ReqRegisterBody {

    private final String appId;
    private final String deviceId;
    private final String mid;
    private final String notifySvc;
    private final String countryCd;
    private final String langCd;

    AutoValue_ReqRegisterBody(
        String appId,
        String deviceId,
        String mid,
        String notifySvc,
        String countryCd,
        String langCd) {
        // Each check runs before its own assignment, so construction stops at the first null in
        // parameter order; with appId and mid both null, the message reads "Null appId".
        if (appId == null) {
            throw new NullPointerException("Null appId");
        }
        this.appId = appId;
        if (deviceId == null) {
            throw new NullPointerException("Null deviceId");
        }
        this.deviceId = deviceId;
        if (mid == null) {
            throw new NullPointerException("Null mid");
        }
        this.mid = mid;
        if (notifySvc == null) {
            throw new NullPointerException("Null notifySvc");
        }
        this.notifySvc = notifySvc;
        if (countryCd == null) {
            throw new NullPointerException("Null countryCd");
        }
        this.countryCd = countryCd;
        if (langCd == null) {
            throw new NullPointerException("Null langCd");
        }
        this.langCd = langCd;
    }

    @Override
    public String appId() {
        return appId;
    }

    @Override
    public String deviceId() {
        return deviceId;
    }

    @Override
    public String mid() {
        return mid;
    }

    @Override
    public String notifySvc() {
        return notifySvc;
    }

    @Override
    public String countryCd() {
        return countryCd;
    }

    @Override
    public String langCd() {
        return langCd;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, for example ReqRegisterBody{appId=a,
        // deviceId=d, mid=m, notifySvc=n, countryCd=c, langCd=l}.
        return "ReqRegisterBody{"
            + "appId=" + appId + ", "
            + "deviceId=" + deviceId + ", "
            + "mid=" + mid + ", "
            + "notifySvc=" + notifySvc + ", "
            + "countryCd=" + countryCd + ", "
            + "langCd=" + langCd
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ReqRegisterBody, not only this class, and reads the other side through its
        // accessors, so two instances built from the same six strings compare equal.
        if (o instanceof ReqRegisterBody) {
            ReqRegisterBody that = (ReqRegisterBody) o;
            return (this.appId.equals(that.appId()))
                 && (this.deviceId.equals(that.deviceId()))
                 && (this.mid.equals(that.mid()))
                 && (this.notifySvc.equals(that.notifySvc()))
                 && (this.countryCd.equals(that.countryCd()))
                 && (this.langCd.equals(that.langCd()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in
        // that field's hash, with int overflow wrapping silently; after the first field h is
        // 1000003 ^ appId.hashCode(), which the next step multiplies by 1000003 again.
        int h = 1;
        h *= 1000003;
        h ^= this.appId.hashCode();
        h *= 1000003;
        h ^= this.deviceId.hashCode();
        h *= 1000003;
        h ^= this.mid.hashCode();
        h *= 1000003;
        h ^= this.notifySvc.hashCode();
        h *= 1000003;
        h ^= this.countryCd.hashCode();
        h *= 1000003;
        h ^= this.langCd.hashCode();
        return h;
    }

}
