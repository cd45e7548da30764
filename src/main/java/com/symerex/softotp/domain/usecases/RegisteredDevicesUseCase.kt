/*
 * Device-list call built on SoftOtpUseCase: execute sends Request as JSON to the
 * REGISTERED_DEVICES_KEY endpoint and parses the answer into RegisteredDevicesResponse.
 */
package com.symerex.softotp.domain.usecases

import com.symerex.softotp.data.utils.Constants
import com.symerex.softotp.domain.repositories.SoftOtpNetworkingRepository
import com.symerex.softotp.domain.usecases.base.SoftOtpUseCase
import com.symerex.softotp.data.models.responses.RegisteredDevicesResponse
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Lists the devices of a customer that have the given status.
 */
class RegisteredDevicesUseCase(override val repository: SoftOtpNetworkingRepository = SoftOtpNetworkingRepository()) : SoftOtpUseCase<RegisteredDevicesUseCase.Request, RegisteredDevicesResponse>() {

    override var urlKey: String = Constants.REGISTERED_DEVICES_KEY

    override var responseClass: Class<RegisteredDevicesResponse> = RegisteredDevicesResponse::class.java

    /**
     * status is a raw Int: DeviceStatus.ACTIVE.value gives 1 and INACTIVE.value gives 0, so a
     * request for active devices reads {"customerNumber":"c1","status":1}.
     */
    data class Request(
            @SerializedName("customerNumber")
            var customerNumber: String,
            @SerializedName("status")
            var status: Int
    ) : Serializable
}
