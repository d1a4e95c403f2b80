/*
 * Abstract value type for Integer start and display values. create builds
 * AutoValue_LGGetFriendsRequestModel, and typeToken returns that class as the Type to instantiate.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGGetFriendsRequestModel {
    public static LGGetFriendsRequestModel create(Integer start, Integer display) {
        return new AutoValue_LGGetFriendsRequestModel(start, display);
    }

    public static Type typeToken() {
        return AutoValue_LGGetFriendsRequestModel.class;
    }

    public abstract Integer start();

    public abstract Integer display();
}
