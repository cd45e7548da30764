package com.symerex.networking.domain.interceptors.models

import com.google.gson.JsonObject

/** A request as the processor sees it: body and headers, both changeable before it is sent. */
class NetworkingRequest {
    var body: JsonObject = JsonObject()
    val headers: HashMap<String, String> = HashMap()
}
