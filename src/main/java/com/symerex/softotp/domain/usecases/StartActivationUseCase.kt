/*
 * Activation start built on SoftOtpUseCase: execute wraps DeviceInfo under the deviceInfo key,
 * sends it to the START_ACTIVATION_KEY endpoint and parses the answer into
 * StartActivationResponse.
 */
package com.symerex.softotp.domain.usecases

import com.symerex.softotp.data.utils.Constants
import com.symerex.softotp.domain.repositories.SoftOtpNetworkingRepository
import com.symerex.softotp.domain.usecases.base.SoftOtpUseCase
import com.symerex.softotp.data.models.DeviceInfo
import com.symerex.softotp.data.models.responses.StartActivationResponse
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Registers this device and gets its id and private key.
 */
class StartActivationUseCase(override val repository: SoftOtpNetworkingRepository = SoftOtpNetworkingRepository()) : SoftOtpUseCase<StartActivationUseCase.Request, StartActivationResponse>() {

    override var urlKey: String = Constants.START_ACTIVATION_KEY

    override var responseClass: Class<StartActivationResponse> = StartActivationResponse::class.java

    /**
     * Nests the whole DeviceInfo, so the JSON reads {"deviceInfo":{"osName":"ANDROID",...}} with
     * the five DeviceInfo keys inside.
     */
    data class Request(
            @SerializedName("deviceInfo")
            var deviceInfo: DeviceInfo
    ) : Serializable
}
