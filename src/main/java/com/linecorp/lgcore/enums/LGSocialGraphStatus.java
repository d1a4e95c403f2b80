package com.linecorp.lgcore.enums;

/**
 * Status codes start at 100, with UNKNOWN at -1, outside that range.
 */
public enum LGSocialGraphStatus implements CodeEnum.WithCode<Integer> {
    NOT_FOUND_ACCESS_TOKEN(100),
    SERVER_ERROR(101),
    ILLEGAL_RESPONSE(102),
    UNKNOWN(-1);

    private final int code;

    private LGSocialGraphStatus(int code) {
        this.code = code;
    }

    /**
     * Returns the enum that has the given code.
     */
    public static LGSocialGraphStatus from(Integer code) {
        // The cast assumes CodeEnum.LGSocialGraphStatus.from returns a constant of this enum.
        return (LGSocialGraphStatus) CodeEnum.LGSocialGraphStatus.from(code);
    }

    /**
     * Returns the code of this enum.
     */
    @Override
    public Integer getCode() {
        return code;
    }
}
