package com.linecorp.common.android.growthy.type;

/**
 * Who sent a present: the game's administrator or another user. The value is what is sent.
 */
public enum PresentType {
    ADMIN(0), USER(1);

    private final int value;

    private PresentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
