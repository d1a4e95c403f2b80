/*
 * Response envelope shared by parsed server replies: transaction id, numeric status code and
 * status message. The defaults are "", 0 and "", and a status of 0 is what ServerCommunicator's
 * listeners treat as server success. Subclasses that also implement HasData are what those
 * listeners parse JSON bodies into.
 */
package com.linecorp.game.network.android.http.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ResBase {

    /**
     * Builds a local failure envelope for the given txid. Its status 99999 is nonzero, so a
     * listener in ServerCommunicator reports it as a server error, with 99999 as the status and
     * "internal error" as the message.
     */
    public static ResBase error(String txid) {
        final ResBase self = new ResBase();
        self.setTxid(txid);
        self.setStatusCode(Long.valueOf(99999L));
        self.setStatusMessage("internal error");
        return self;
    }

    private String txid = "";
    private Long statusCode = Long.valueOf(0L);
    private String statusMessage = "";

    public Long getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getTxid() {
        return txid;
    }

    public void setStatusCode(Long statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the output is only the runtime simple class name
        // with empty braces, for example "ResBase{}".
        return Objects.toStringHelper(this).toString();
    }
}
