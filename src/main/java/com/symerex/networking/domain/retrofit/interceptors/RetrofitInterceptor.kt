/*
 * Connects a request-processing pipeline to OkHttp. intercept stores the chain, runs the inherited
 * process(), and returns the last response; if process() reports an error, that response's body is
 * replaced with the serialized error. prepare copies the outgoing body and headers into a
 * NetworkingRequest, execute rebuilds and sends the request from that model, and didReceive copies
 * the reply into a NetworkingResponse. The chain and response fields carry state between these
 * steps, so chain must be set before prepare or execute runs, and execute must run before
 * didReceive finds a response.
 */
package com.symerex.networking.domain.retrofit.interceptors

import com.symerex.networking.domain.interceptors.RequestProcessor
import com.symerex.networking.domain.interceptors.models.NetworkingRequest
import com.symerex.networking.domain.interceptors.models.NetworkingResponse
import com.symerex.networking.domain.retrofit.utils.NetworkingLogger
import com.symerex.networking.domain.retrofit.utils.bodyToJsonObject
import com.symerex.networking.domain.retrofit.utils.createResponseFrom
import com.symerex.networking.domain.retrofit.utils.toHeadersMap
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.HttpMethod

class RetrofitInterceptor : RequestProcessor(), Interceptor {

    /**
     * Set by execute, then replaced by didReceive with a copy whose body can still be read; it
     * stays null if no request was sent.
     */
    private var retrofitResponse: Response? = null
    private var chain: Interceptor.Chain? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        // Stored before process() because prepare and execute read the chain from this field
        // rather than taking it as a parameter.
        this.chain = chain
        val error = process()
        return createResponseFrom(retrofitResponse, error)
    }

    override fun prepare(): NetworkingRequest {
        val request = NetworkingRequest()

        // Request Body
        val requestBody = chain?.request()?.body()
        // A missing request body gives an empty JsonObject, so execute later sends "{}" rather
        // than no body (GET and HEAD, which take none, send none).
        request.body = requestBody.bodyToJsonObject()

        // Request Headers
        val headers: HashMap<String, String>? = chain?.request()?.headers()?.toHeadersMap()
        // The headers arrive as a map, so a name sent more than once keeps only its last value.
        with(request.headers) {
            clear()
            putAll(headers!!)
        }

        return request
    }

    override fun execute(request: NetworkingRequest) {
        chain?.let {

            val originalRequest = it.request()
            val method = originalRequest.method()
            // Taken from the original body; when there is no body it is null, and the rebuilt body
            // carries no media type.
            val contentType = originalRequest.body()?.contentType()

            // Request Body
            val requestBody = if (HttpMethod.permitsRequestBody(method)) RequestBody.create(contentType, request.body.toString()) else null

            // Request Headers
            val builder = originalRequest.newBuilder()
            // Headers are rebuilt only from the processed map, so a header removed there is not
            // sent; addUnsafeNonAscii lets values hold non-ASCII characters instead of being
            // rejected.
            val headerBuilder = Headers.Builder()
            request.headers.forEach {
                headerBuilder.addUnsafeNonAscii(it.key, it.value)
            }

            builder
                .method(method, requestBody)
                .headers(headerBuilder.build())

            val finalRequest = builder.build()

            NetworkingLogger.logRequest(finalRequest)
            // proceed blocks until the rest of the chain answers, and the result is left in the
            // field for didReceive.
            retrofitResponse = it.proceed(finalRequest)
        }
    }

    override fun didReceive(): NetworkingResponse {
        val response = NetworkingResponse()

        // If execute never stored a response, an empty NetworkingResponse is returned.
        retrofitResponse?.let { received ->

            val contentType = received.body()?.contentType()

            // Response Body
            response.bodyString = received.body()?.string() ?: ""

            // Response Code
            response.code = received.code()

            // Response Headers
            with(response.headers) {
                clear()
                val headers: HashMap<String, String> = received.headers().toHeadersMap()
                putAll(headers)
            }

            NetworkingLogger.logResponse(response)

            // After read from response body, we should create new response into chain
            this.retrofitResponse = received.newBuilder()
                .body(ResponseBody.create(contentType, response.bodyString))
                .build()

        }
        return response
    }
}
