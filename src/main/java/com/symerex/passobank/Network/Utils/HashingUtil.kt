package com.symerex.passobank.Network.Utils

import com.symerex.networking.domain.utils.DeviceAuthUtils
import okhttp3.RequestBody

/** The request's control bit: the networking module's [DeviceAuthUtils.createControlBit]. */
object HashingUtil {
    fun createControlBit(body: RequestBody): String = DeviceAuthUtils.createControlBit(body)
}
