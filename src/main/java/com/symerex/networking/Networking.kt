/*
 * Starts the SDKs' session and sends their requests. start chains three calls, each waiting for
 * the one before: configuration, then register only while no register key is stored, then token.
 * After the token call the access token is in memory and the callback gets null; the first failure
 * goes to the callback and ends the chain. Every request resolves its URL key, wraps it in a POST
 * MetaData and hands it to the DataProvider, whose answer is adapted back to lambdas.
 */
package com.symerex.networking

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.symerex.common.data.models.Error
import com.symerex.common.data.models.MetaData
import com.symerex.common.data.providers.DataProvider
import com.symerex.common.data.utils.GsonProvider
import com.symerex.common.data.utils.NetworkingCallBack
import com.symerex.common.data.utils.toJsonObject
import com.symerex.common.data.utils.toJsonString
import com.symerex.networking.common.config.NetworkingValues
import com.symerex.networking.common.utils.SharedPreferencesHelper
import com.symerex.networking.common.utils.extensions.computeRegisterKey
import com.symerex.networking.data.models.requests.ConfigurationRequest
import com.symerex.networking.data.models.requests.RegisterRequest
import com.symerex.networking.data.models.requests.TokenRequest
import com.symerex.networking.data.models.responses.RegisterResponse
import com.symerex.networking.data.models.responses.TokenResponse
import com.symerex.networking.domain.configuration.repositories.ConfigurationRepository
import com.symerex.networking.domain.retrofit.RetrofitDataProvider
import com.symerex.networking.domain.utils.EndpointExtractor
import java.util.Locale

/**
 * The shared networking: JSON POSTs to the URL that the downloaded configuration gives for a key,
 * with the custom headers and the access token.
 */
class Networking(private val context: Context, private val dataProvider: DataProvider = RetrofitDataProvider()) {

    /**
     * Held in memory only: null after each process start until the token call succeeds.
     */
    var accessToken: String? = null

    init {
        // Opened here because the helper drops writes and returns nothing until then.
        SharedPreferencesHelper.init(context)
    }

    /**
     * Headers are stored in preferences, so they persist across launches until removed.
     */
    fun addHeader(name: String, value: String) = SharedPreferencesHelper.addCustomHeader(name, value)

    fun removeHeader(name: String) = SharedPreferencesHelper.removeCustomHeader(name)

    /** [callback] gets the answer's body, or the JSON of the Error that stopped the call. */
    fun postData(urlKey: String, body: String = "{}", callback: (String) -> Unit) =
        request(urlKey, body, { callback(it.toJsonString()) }, callback)

    private fun request(urlKey: String, body: String, onError: (Error) -> Unit, onResponse: (String) -> Unit) {
        val url = EndpointExtractor().generateEndPointFromUrlKey(urlKey)
        // a key the configuration does not hold is not sent anywhere
        if (url.isEmpty()) return onError(Error.createErrorFromString())
        // MetaData's method defaults to POST and nothing here changes it, so every request is a
        // POST.
        val metaData = MetaData()
        metaData.url = url
        metaData.body = body
        dataProvider.execute(metaData, callBack(onError, onResponse))
    }

    /**
     * Adapts the two lambdas to the DataProvider's callback interface.
     */
    private fun callBack(onError: (Error) -> Unit, onResponse: (String) -> Unit) = object : NetworkingCallBack<String> {
        override fun onResponse(response: String) = onResponse(response)
        override fun onError(error: Error) = onError(error)
    }

    /** Downloads the configuration, registers the device once, then gets the access token. */
    internal fun start(callback: (Error?) -> Unit) {
        ConfigurationRepository(dataProvider).getConfiguration(ConfigurationRequest(), callBack(callback) {
            // Saved before register or token is sent, so their keys resolve against the fresh
            // configuration.
            SharedPreferencesHelper.configurationData = it.toJsonObject()
            // A stored register key means this device registered before, so only the token is
            // fetched.
            if (SharedPreferencesHelper.registerKey == null) register(callback) else token(callback)
        })
    }

    private fun register(callback: (Error?) -> Unit) {
        val request = RegisterRequest(
            NetworkingValues.CLIENT_ID,
            NetworkingValues.CLIENT_SECRET,
            SharedPreferencesHelper.uniqueDeviceId,
            Build.VERSION.RELEASE,
            NotificationManagerCompat.from(context).areNotificationsEnabled(),
            context.packageManager.getPackageInfo(context.packageName, 0).versionName,
            culture = Locale.getDefault().toLanguageTag(),
            isActive = true
        )
        // A failure passes straight to the start callback; success turns the answer's salt into
        // the stored register key, which the token request then sends.
        request(NetworkingValues.REGISTER_KEY, request.toJsonString(), callback) {
            SharedPreferencesHelper.registerKey =
                GsonProvider.gson.fromJson(it, RegisterResponse::class.java).registerKeySalt.computeRegisterKey()
            token(callback)
        }
    }

    /** The answer's salt, when it has one, makes the register key of the next token call. */
    private fun token(callback: (Error?) -> Unit) {
        val request = TokenRequest(
            SharedPreferencesHelper.registerKey,
            NetworkingValues.CLIENT_ID,
            NetworkingValues.CLIENT_SECRET,
            NetworkingValues.GRANT_TYPE
        )
        request(NetworkingValues.TOKEN_KEY, request.toJsonString(), callback) {
            val token = GsonProvider.gson.fromJson(it, TokenResponse::class.java)
            accessToken = token.accessToken
            // An answer with a null or empty salt keeps the current register key.
            if (!token.registerKeySalt.isNullOrEmpty()) SharedPreferencesHelper.registerKey = token.registerKeySalt.computeRegisterKey()
            // Reached only when configuration, any register and token all succeeded.
            callback(null)
        }
    }
}
