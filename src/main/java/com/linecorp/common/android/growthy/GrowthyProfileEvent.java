package com.linecorp.common.android.growthy;

import org.json.JSONObject;

/**
 * The user profile to send; update asks the server to overwrite the profile it has.
 */
/* package */final class GrowthyProfileEvent extends GrowthyEvent {

    private final JSONObject mProfile;
    private final boolean mUpdate;

    GrowthyProfileEvent(JSONObject profile, boolean update) {
        super();
        mProfile = profile;
        mUpdate = update;
    }

    public JSONObject getProfile() {
        return mProfile;
    }

    public boolean isUpdate() {
        return mUpdate;
    }
}
