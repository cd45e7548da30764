/*
 * Deactivation call built on SoftOtpUseCase: execute writes Request as JSON such as
 * {"otpDeviceId":"d1"}, sends it to the DEACTIVATION_KEY endpoint and parses the answer into
 * DeactivationResponse.
 */
package com.symerex.softotp.domain.usecases

import com.symerex.softotp.data.utils.Constants
import com.symerex.softotp.domain.repositories.SoftOtpNetworkingRepository
import com.symerex.softotp.domain.usecases.base.SoftOtpUseCase
import com.symerex.softotp.data.models.responses.DeactivationResponse
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Deactivates a registered device.
 */
class DeactivationUseCase(override val repository: SoftOtpNetworkingRepository = SoftOtpNetworkingRepository()) : SoftOtpUseCase<DeactivationUseCase.Request, DeactivationResponse>() {

    /**
     * Names the endpoint; SoftOtpUseCase reads it on every execute, so changing it redirects later
     * calls.
     */
    override var urlKey: String = Constants.DEACTIVATION_KEY

    override var responseClass: Class<DeactivationResponse> = DeactivationResponse::class.java

    data class Request(
            @SerializedName("otpDeviceId")
            var otpDeviceId: String?
    ) : Serializable
}
