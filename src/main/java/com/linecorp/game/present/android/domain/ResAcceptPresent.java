package com.linecorp.game.present.android.domain;

/**
 * Result of accepting a present: as of sending one, data is the id of the present.
 */
public class ResAcceptPresent extends ResSendPresent {
}
