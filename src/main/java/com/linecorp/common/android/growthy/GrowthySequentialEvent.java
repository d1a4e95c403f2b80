package com.linecorp.common.android.growthy;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a named sequence, with the user state and any additional parameters.
 */
/* package */final class GrowthySequentialEvent extends GrowthyEvent {

    private final String mSequenceName;
    private final String mSequenceStep;
    private final int mUserState;
    private final Map<String, String> mAdditional;

    GrowthySequentialEvent(String sequenceName, String sequenceStep, int userState, Map<String, String> additional) {
        super();
        mSequenceName = sequenceName;
        mSequenceStep = sequenceStep;
        mUserState = userState;
        mAdditional = additional;
    }

    /**
     * Output has the shape {"sequenceName", "sequenceStep", "userState", "params": {...}}; params
     * only when additional parameters were given.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("sequenceName", mSequenceName);
        ret.put("sequenceStep", mSequenceStep);
        ret.put("userState", mUserState);
        if (mAdditional != null) {
            ret.put("params", new JSONObject(mAdditional));
        }
        return ret;
    }
}
