package com.linecorp.game.commons.android;

import java.util.UUID;

/**
 * Transaction ids for requests to the game servers: each call gives a new one.
 */
public final class LGTxid {

    private LGTxid() {
    }

    public static String get() {
        return UUID.randomUUID().toString();
    }
}
