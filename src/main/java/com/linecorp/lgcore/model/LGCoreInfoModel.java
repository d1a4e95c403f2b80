/*
 * Abstract value type for five strings: appId, channelId, countryCode, languageCode and phase.
 * create passes them in that order to AutoValue_LGCoreInfoModel, and typeToken returns that
 * subclass so callers working with a Type get the concrete class.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGCoreInfoModel {
    public static LGCoreInfoModel create(String appId, String channelId, String countryCode, String languageCode, String phase) {
        return new AutoValue_LGCoreInfoModel(appId, channelId, countryCode, languageCode, phase);
    }

    public static Type typeToken() {
        return AutoValue_LGCoreInfoModel.class;
    }

    public abstract String appId();

    public abstract String channelId();

    public abstract String countryCode();

    public abstract String languageCode();

    public abstract String phase();
}
