/*
 * Carries a custom event's name and JSON parameters over the event bus. toJsonObject wraps them as
 * an object with an "eventName" string and a nested "params" object.
 */
package com.linecorp.common.android.growthy;

import org.json.JSONException;
import org.json.JSONObject;

/* package */final class GrowthyCustomEvent extends GrowthyEvent {

    private String mName;
    private JSONObject mParams;

    public GrowthyCustomEvent(String name, JSONObject params) {
        super();

        this.mName = name;
        this.mParams = params;
    }

    public String getName() {
        return mName;
    }

    public JSONObject getParams() {
        return mParams;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject ret = new JSONObject();

        ret.put("eventName", mName);
        ret.put("params", mParams);

        return ret;
    }
}
