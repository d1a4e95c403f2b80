package com.linecorp.game.guestlogin.android.http;

import com.linecorp.game.guestlogin.android.domain.HttpReqParams;
import com.linecorp.game.guestlogin.android.domain.HttpResData;

/**
 * Sends the guest auth server's requests. The call blocks and never throws: a failure comes back
 * as the response code (-1 without a response) with the error text as body.
 */
public interface HttpManager {

    /**
     * POSTs the params' headers and body to url; isDefaultScheme selects the https client, timeout
     * is in milliseconds (0 for the defaults).
     */
    HttpResData httpCallWithPOST(String url, boolean isDefaultScheme, int timeout, HttpReqParams httpReqParams);
}
