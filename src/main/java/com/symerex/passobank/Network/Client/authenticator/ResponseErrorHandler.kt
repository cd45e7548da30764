/*
 * Turns failed responses into a uniform ApiError JSON body and runs the two retry paths. The retry
 * methods first refresh credentials through AuthService, then resend through the shared
 * RequestHandler, which rebuilds headers from the updated preferences. The parsing helpers read
 * the response body once and fall back to ApiError.createErrorFromString() on any failure. The
 * wrapping methods then copy the response, keeping its status and headers, with a new body.
 */
package com.symerex.passobank.Network.Client.authenticator

import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.Network.Client.Models.Errors.ApiListError
import com.symerex.passobank.Network.Client.Models.Errors.Error
import com.symerex.passobank.Network.Services.AuthService
import com.symerex.passobank.Network.Utils.GsonProvider
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.UI.core.extensions.getJsonObject
import com.symerex.passobank.UI.core.extensions.replace
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

class ResponseErrorHandler(private val requestHandler: RequestHandler) {
    /**
     * Captured at construction, so the handler must be created after the first proceed; later
     * resends do not change it, and modifyRequestBody always starts from this request.
     */
    val request = requestHandler.activeReq

    internal fun onTokenError(): Response {
        AuthService.getInstance()?.token()
        return requestHandler.proceed()
    }

    internal fun onRegisterError(): Response {
        AuthService.getInstance()?.register()
        // The lambda runs inside RequestHandler while it builds the request, so the key is read
        // after register() has stored it.
        return requestHandler.proceed { modifyRequestBody() }
    }

    private fun modifyRequestBody(): RequestBody {
        val requestJson = this.request.getJsonObject().replace(
            "RegisterKey",
            SharedPrefHelper.getInstance()!!.getString("registerKey")
        )
        return RequestBody.create(
            this.request?.body()?.contentType(),
            requestJson.toString()
        )
    }

    /**
     * Returns null only when response is null; a null errorCode or errorMessage falls back to "0"
     * or the default message.
     */
    fun onError(
        response: Response?,
        contentType: MediaType? = response?.body()?.contentType(),
        errorCode: String? = response?.code().toString(),
        errorMessage: String? = ApiError.DEFAULT_MESSAGE,
        errorAction: ErrorAction? = ErrorAction.UnExpected
    ): Response? = response?.newBuilder()?.body(
        ResponseBody.create(
            contentType,
            Gson().toJson(
                ApiError(
                    Error(
                        errorAction,
                        errorCode ?: "0",
                        errorMessage ?: ApiError.DEFAULT_MESSAGE
                    )
                )
            )
        )
    )?.build()

    fun onErrors(
        response: Response,
        contentType: MediaType? = response.body()?.contentType(),
        errorCode: String? = response.code().toString(),
        errorMessage: List<ApiListError>? = emptyList(),
        errorAction: ErrorAction = ErrorAction.UnExpected
    ): Response = with(StringBuilder("")) {
        // Messages are joined with no separator and null ones are skipped, so ["Bad", null,
        // "Field"] gives "BadField"; an empty or null list gives the default message.
        if (errorMessage.isNullOrEmpty()) {
            append(ApiError.DEFAULT_MESSAGE)
        } else
            for (message in errorMessage)
                append(message.message ?: "")

        response.newBuilder()
            .body(
                ResponseBody.create(
                    contentType,
                    Gson().toJson(
                        ApiError(
                            Error(
                                errorAction,
                                errorCode ?: "0",
                                toString()
                            )
                        )
                    )
                )
            )
            .build()
    }

    fun getErrorObject(response: Response): Triple<ErrorAction?, MediaType?, ApiError> {
        val mediaType = response.body()?.contentType()
        // Kept as the fallback when reading the body throws; string() consumes the body, which is
        // why callers replace it afterwards.
        var apiError = ApiError.createErrorFromString()
        return try {
            apiError = generateErrorResponse(
                response.body()?.string()?.toJsonObject() ?: JsonObject()
            )
            Triple(apiError.error.action, mediaType, apiError)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Triple(apiError.error.action, mediaType, apiError)
        }
    }

    fun getErrorList(response: Response): Pair<MediaType?, List<ApiListError>> {
        val mediaType = response.body()?.contentType()
        return try {
            val listType = object : TypeToken<ArrayList<ApiListError>>() {}.type
            // An empty body makes Gson return null, which becomes an empty list; a body that is
            // not a JSON array throws and also yields an empty list, so onErrors shows the default
            // message.
            val errorList = Gson().fromJson<List<ApiListError>>(response.body()?.string() ?: "", listType) ?: emptyList()
            Pair(mediaType, errorList)
        } catch (ex: Exception) {
            Pair(mediaType, emptyList())
        }
    }

    /**
     * A String is parsed directly and anything else is serialized and reparsed; any failure gives
     * an empty object, which generateErrorResponse turns into the default error.
     */
    fun Any?.toJsonObject(): JsonObject = try {
        if (this is String)
            GsonProvider.gson.fromJson(this, JsonObject::class.java)
        else {
            val jsonString = GsonProvider.gson.toJson(this)
            GsonProvider.gson.fromJson(jsonString, JsonObject::class.java)
        }
    } catch (ex: Exception) {
        JsonObject()
    }

    fun generateErrorResponse(json: JsonObject): ApiError =
        try {
            if (json.isJsonNull || json.isJsonArray || json.size() == 0) {
                ApiError.createErrorFromString()
            } else {
                // Unwraps an "Error" or "error" member, in that order, or else maps the whole
                // object, so {"error":{...}} and a bare error object both work; a member that is
                // not an object throws and ends in the default.
                val errorJson = when {
                    json.has("Error") -> json.get("Error").asJsonObject
                    json.has("error") -> json.get("error").asJsonObject
                    else -> json
                }
                val error = GsonProvider.gson.fromJson(GsonProvider.gson.toJson(errorJson), Error::class.java)
                ApiError(error)
            }
        } catch (ex: Exception) {
            ApiError.createErrorFromString()
        }
}
