/*
 * Abstract value type pairing an Integer code with a message string; create and typeToken both
 * refer to AutoValue_LGErrorResponse.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGErrorResponse {
    public static LGErrorResponse create(Integer code, String msg) {
        return new AutoValue_LGErrorResponse(code, msg);
    }

    public static Type typeToken() {
        return AutoValue_LGErrorResponse.class;
    }

    public abstract Integer code();

    public abstract String msg();
}
