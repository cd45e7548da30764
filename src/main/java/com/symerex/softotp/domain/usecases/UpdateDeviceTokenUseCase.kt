/*
 * Token update built on SoftOtpUseCase: execute sends Request to the UPDATE_DEVICE_TOKEN_KEY
 * endpoint and parses the answer straight into a Boolean, with no response model.
 */
package com.symerex.softotp.domain.usecases

import com.symerex.softotp.data.utils.Constants
import com.symerex.softotp.domain.repositories.SoftOtpNetworkingRepository
import com.symerex.softotp.domain.usecases.base.SoftOtpUseCase
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Replaces the device token of an activated device; the answer is a bare boolean.
 */
class UpdateDeviceTokenUseCase(override val repository: SoftOtpNetworkingRepository = SoftOtpNetworkingRepository()) : SoftOtpUseCase<UpdateDeviceTokenUseCase.Request, Boolean>() {

    override var urlKey: String = Constants.UPDATE_DEVICE_TOKEN_KEY

    override var responseClass: Class<Boolean> = Boolean::class.java

    /**
     * otpDeviceId is nullable but deviceToken is not, so a token must be present to build the
     * request.
     */
    data class Request(
            @SerializedName("otpDeviceId")
            var otpDeviceId: String?,
            @SerializedName("deviceToken")
            var deviceToken: String
    ) : Serializable
}
