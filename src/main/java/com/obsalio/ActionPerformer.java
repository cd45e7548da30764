/*
 * Callback that receives a Context and a JsonObject describing an action.
 */
package com.obsalio;

import android.content.Context;

import com.google.gson.JsonObject;

public interface ActionPerformer {
    void performAction(Context context, JsonObject action);
}
