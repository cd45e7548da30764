package com.symerex.common

import android.content.Context
import com.symerex.common.data.models.Error
import com.symerex.common.data.utils.CommonPreferences
import com.symerex.networking.Networking

/**
 * The kernel the SDKs share: the networking they post through and their preferences.
 * [init] is called once by the host SDK before any of them is used.
 */
object CommonManager {

    @get:JvmName("networking")
    var networking: Networking? = null

    lateinit var preferences: CommonPreferences

    fun getNetworking(): Networking? = networking

    /**
     * Builds the networking, downloads the configuration (the endpoint map) and registers the
     * device for its access token; [callback] gets null when all of it worked.
     */
    fun init(context: Context, callback: (Error?) -> Unit = {}) {
        preferences = CommonPreferences(context.applicationContext)
        networking = Networking(context.applicationContext).also { it.start(callback) }
    }
}
