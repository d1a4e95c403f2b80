package com.linecorp.lgcore.enums;

/**
 * The log levels that LGNelo sends to NELO; an unknown code is taken as DEBUG.
 */
public enum LGNeloDebugLevel implements CodeEnum.WithCode<Integer> {
    DEBUG(0x0),
    INFO(0x1),
    WARN(0x2),
    ERROR(0x3),
    FATAL(0x4);

    private final int code;

    private LGNeloDebugLevel(int code) {
        this.code = code;
    }

    public static LGNeloDebugLevel from(Integer code) {
        return CodeEnum.LGNeloDebugLevel.<LGNeloDebugLevel, Integer>from(code);
    }

    @Override
    public Integer getCode() {
        return code;
    }
}
