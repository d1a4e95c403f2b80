package com.linecorp.lgcore.enums;

/**
 * Unlike the other enums here, codes are long, so from takes a Long.
 */
public enum Status implements CodeEnum.WithCode<Long> {
    SUCCESS(0),
    UNKNOWN(-1);

    private final long code;

    private Status(long code) {
        this.code = code;
    }

    /**
     * Returns the enum that has the given code.
     */
    public static Status from(Long code) {
        // The cast assumes CodeEnum.Status.from returns a Status constant.
        return (Status) CodeEnum.Status.from(code);
    }

    /**
     * Returns the code of this enum.
     */
    @Override
    public Long getCode() {
        return code;
    }
}
