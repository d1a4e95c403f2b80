package com.linecorp.lgcore.enums;

/**
 * Codes are WEEKLY 0, MONTHLY 1 and UNKNOWN -1.
 */
public enum RankingFactor implements CodeEnum.WithCode<Integer> {
    WEEKLY(0),
    MONTHLY(1),
    UNKNOWN(-1);

    private final int code;

    private RankingFactor(int code) {
        this.code = code;
    }

    /**
     * Returns the enum that has the given code.
     */
    public static RankingFactor from(Integer code) {
        // The cast assumes CodeEnum.RankingFactor.from returns a constant of this enum.
        return (RankingFactor) CodeEnum.RankingFactor.from(code);
    }

    /**
     * Returns the code of this enum.
     */
    @Override
    public Integer getCode() {
        return code;
    }
}
