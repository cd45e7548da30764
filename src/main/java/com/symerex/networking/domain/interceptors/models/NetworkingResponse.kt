package com.symerex.networking.domain.interceptors.models

/** The answer as the processor read it. */
class NetworkingResponse {
    var bodyString: String = ""
    var code: Int = 0
    val headers: HashMap<String, String> = HashMap()
}
