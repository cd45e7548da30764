package com.symerex.common.data.models

import com.symerex.common.data.utils.GsonProvider
import com.google.gson.JsonObject

// Default JSON conversion through the shared Gson instance
interface JSONConvertable {

    fun toJSON(): String {
        return GsonProvider.getGson().toJson(this)
    }

    fun toJSONObject(): JsonObject {
        return GsonProvider.getGson().fromJson(this.toJSON(), JsonObject::class.java)
    }
}
