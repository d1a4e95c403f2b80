package com.linecorp.lgcore.enums;

/**
 * Each constant carries a fixed integer code, with UNKNOWN at -1.
 */
public enum LGLoginType implements CodeEnum.WithCode<Integer> {
	LINE(0),
    GUEST(1),
    RESERVED(2),
    UNKNOWN(-1);

    private final int code;

    private LGLoginType(int code) {
        this.code = code;
    }

    /**
     * Returns the enum that has the given code.
     */
    public static LGLoginType from(Integer code) {
        // Lookup goes through CodeEnum.LGLoginType; the cast assumes that lookup yields an
        // LGLoginType.
        return (LGLoginType) CodeEnum.LGLoginType.from(code);
    }

    /**
     * Returns the code of this enum.
     */
    @Override
    public Integer getCode() {
        return code;
    }
}
