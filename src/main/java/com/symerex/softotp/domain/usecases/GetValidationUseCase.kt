/*
 * Fetches a pending validation through SoftOtpUseCase: execute sends Request, which holds only the
 * device id, to the GET_VALIDATION_KEY endpoint and parses the answer into GetValidationResponse.
 */
package com.symerex.softotp.domain.usecases

import com.symerex.softotp.data.utils.Constants
import com.symerex.softotp.domain.repositories.SoftOtpNetworkingRepository
import com.symerex.softotp.domain.usecases.base.SoftOtpUseCase
import com.symerex.softotp.data.models.responses.GetValidationResponse
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Fetches the validation waiting for this device.
 */
class GetValidationUseCase(override val repository: SoftOtpNetworkingRepository = SoftOtpNetworkingRepository()) : SoftOtpUseCase<GetValidationUseCase.Request, GetValidationResponse>() {

    override var urlKey: String = Constants.GET_VALIDATION_KEY

    /**
     * An answer that does not parse into this class reaches the callback as SdkResponse(null,
     * Error.createErrorFromString()) rather than as a thrown exception.
     */
    override var responseClass: Class<GetValidationResponse> = GetValidationResponse::class.java

    data class Request(
            @SerializedName("otpDeviceId")
            var otpDeviceId: String?
    ) : Serializable
}
