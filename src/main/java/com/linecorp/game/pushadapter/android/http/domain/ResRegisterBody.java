/*
 * Abstract registration reply whose static type field names the concrete value class, giving Gson
 * a Type to deserialize JSON replies into.
 */
package com.linecorp.game.pushadapter.android.http.domain;

import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class ResRegisterBody {
    public static Type type = new TypeToken<AutoValue_ResRegisterBody>() {
    }.getType();

    public abstract Boolean success();
    public abstract JsonObject data();
}
