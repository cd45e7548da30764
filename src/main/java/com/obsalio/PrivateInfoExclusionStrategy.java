/*
 * Gson exclusion rule that drops a field when its SerializedName value appears in the app config's
 * private profile info list, read from the global component on each field check. When the config
 * or the list is missing, or the list is empty, every field is kept; whole classes are never
 * skipped.
 */
package com.obsalio;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.SerializedName;

class PrivateInfoExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        if (Obsalio.getObsalioComponent().stateManager().getAppConfig() == null
                || Obsalio.getObsalioComponent().stateManager().getAppConfig().getPrivateProfileInfoList() == null
                || Obsalio.getObsalioComponent().stateManager().getAppConfig().getPrivateProfileInfoList().size() == 0) {
            return false;
        }
        // Matching uses the JSON key from SerializedName, not the Java field name.
        SerializedName serializedName = f.getAnnotation(SerializedName.class);
        return Obsalio.getObsalioComponent().stateManager().getAppConfig().getPrivateProfileInfoList().contains(serializedName.value());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
