/*
 * Abstract value type wrapping a list of strings named mids. create builds
 * AutoValue_LGGetProfilesRequestModel, which typeToken also returns as a Type.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;
import java.util.List;

public abstract class LGGetProfilesRequestModel {
    public static LGGetProfilesRequestModel create(List<String> mids) {
        return new AutoValue_LGGetProfilesRequestModel(mids);
    }

    public static Type typeToken() {
        return AutoValue_LGGetProfilesRequestModel.class;
    }

    public abstract List<String> mids();
}
