package com.obsalio;

import android.os.Bundle;

/**
 * Reads the push object, the JSON under the data key "_nm", out of a push bundle.
 */
final class PushObjectParser {
    private PushObjectParser() {
    }

    /**
     * Null when the bundle has no push object or it does not parse.
     */
    static ObsalioPushObject parse(Bundle bundle) {
        try {
            return GsonUtil.gson().fromJson(bundle == null ? null : bundle.getString(PushManager.KEY_PUSH_DATA), ObsalioPushObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
