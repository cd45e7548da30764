package com.symerex.networking.domain.utils

import com.symerex.networking.common.config.NetworkingValues
import com.symerex.networking.common.utils.SharedPreferencesHelper
import com.symerex.networking.common.utils.extensions.sha256
import okhttp3.RequestBody
import okio.Buffer

object DeviceAuthUtils {
    /**
     * Kontrol bitini oluşturur.
     *
     * @param requestBody request body json kendisi
     * @return controlBit döndürür
     */
    fun createControlBit(requestBody: RequestBody?): String {
        val buffer = Buffer()
        requestBody?.writeTo(buffer)
        val plainText = buffer.readString(requestBody?.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8).replace("İ", "I").lowercase().trim { it <= ' ' }.replace(" ", "") + NetworkingValues.SESSION_ID
        return plainText.sha256()
    }

    /**
     * What the register key hashes together with the server's salt: this install's device id and
     * the client id, both sent with the register call.
     */
    fun generateRegisterPlainText(): String = SharedPreferencesHelper.uniqueDeviceId + NetworkingValues.CLIENT_ID
}
