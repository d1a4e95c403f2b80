package com.linecorp.game.guestlogin.android.domain;

/**
 * The guest auth requests' headers, params and body: the game network's request parameters.
 */
public class HttpReqParams extends com.linecorp.game.network.android.http.domain.HttpReqParams {
}
