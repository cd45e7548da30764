/*
 * Formats outgoing OkHttp requests and processed NetworkingResponse objects as multi-line text and
 * writes them, along with exception messages, to the Android verbose log. Each public entry point
 * passes through doLog, which writes nothing unless NetworkingValues.ENABLE_LOG is set. The text
 * is still built before that check, even when logging is off.
 */
package com.symerex.networking.domain.retrofit.utils

import android.util.Log
import com.symerex.networking.common.config.NetworkingValues
import com.symerex.networking.domain.interceptors.models.NetworkingResponse
import okhttp3.Request

class NetworkingLogger {

    companion object {

        /**
         * Appended after each section so that entries split visually in logcat.
         */
        private const val lineSeparator = "\n----------------------------------------\n"

        fun logRequest(request: Request) {
            doLog("Request", requestToString(request))
        }

        fun logResponse(response: NetworkingResponse) {
            doLog("Response", responseToString(response))
        }

        fun logException(message: String) {
            doLog("Exception", message)
        }

        private fun doLog(tag: String, message: String) {
            if (NetworkingValues.ENABLE_LOG) {
                // The kind is appended to the tag, so logRequest writes under OkHttp_Log_Request
                // and each kind can be filtered on its own.
                Log.v("OkHttp_Log_${tag}", message)
            }
        }

        private fun requestToString(request: Request) = with(StringBuilder()) {
            append("NETWORKING REQUEST -> \n")

            // URL
            append("Request Url : ${request.url()}")
            append(lineSeparator)

            // Method Type
            append("Request Method : ${request.method()}")
            append(lineSeparator)

            // Request Header
            append("Request Headers : ")
            // Uses the same conversion as the interceptor, so a repeated header name is logged
            // once, with its last value.
            request.headers().toHeadersMap().forEach {
                append("\n")
                append("${it.key} : ${it.value}")
            }
            append(lineSeparator)

            // Request Body
            append("Request Body : ")
            append("\n")
            // The body is shown as parsed JSON; a request with no body prints as an empty object,
            // {}.
            append(request.body().bodyToJsonObject())
            append(lineSeparator)

            this
        }.toString()

        private fun responseToString(response: NetworkingResponse) = with(StringBuilder()) {
            append("NETWORKING RESPONSE -> \n")

            // Response Code
            append("Response Code : ${response.code}")
            append(lineSeparator)

            // Response Header
            if (response.headers.size != 0) {
                append("Response Headers : ")

                response.headers.forEach { (key, value) ->
                    append("\n")
                    append("$key : $value")
                }
                append(lineSeparator)
            }

            // Response Body
            append("Response Body : ")
            append("\n")
            // Prints the string the interceptor already read, so logging does not consume the
            // response stream again.
            append(response.bodyString)
            append(lineSeparator)

            this
        }.toString()
    }
}
