package com.linecorp.lgcore.enums;

/**
 * Sort direction codes are DESCENDING 0, ASCENDING 1 and UNKNOWN -1.
 */
public enum RankingFactorType implements CodeEnum.WithCode<Integer> {
    DESCENDING(0),
    ASCENDING(1),
    UNKNOWN(-1);

    private final int code;

    private RankingFactorType(int code) {
        this.code = code;
    }

    /**
     * Returns the enum that has the given code.
     */
    public static RankingFactorType from(Integer code) {
        // The cast assumes CodeEnum.RankingFactorType.from returns a constant of this enum.
        return (RankingFactorType) CodeEnum.RankingFactorType.from(code);
    }

    /**
     * Returns the code of this enum.
     */
    @Override
    public Integer getCode() {
        return code;
    }
}
