/*
 * Defines the call that completes soft OTP activation. It gives the SoftOtpUseCase base class the
 * URL key, the CompleteActivationResponse class for replies, and a request that carries a device
 * ID, an OTP value and a location.
 */
package com.symerex.softotp.domain.usecases

import com.symerex.common.data.validations.Validation
import com.symerex.softotp.data.models.LocationModel
import com.symerex.softotp.data.models.responses.CompleteActivationResponse
import com.symerex.softotp.data.utils.Constants
import com.symerex.softotp.domain.repositories.SoftOtpNetworkingRepository
import com.symerex.softotp.domain.usecases.base.SoftOtpUseCase
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CompleteActivationUseCase(override val repository: SoftOtpNetworkingRepository = SoftOtpNetworkingRepository()
) : SoftOtpUseCase<CompleteActivationUseCase.Request, CompleteActivationResponse>() {


    override var urlKey: String = Constants.COMPLETE_ACTIVATION_KEY

    override var responseClass: Class<CompleteActivationResponse> = CompleteActivationResponse::class.java

    /**
     * Here, unlike the other requests, the device ID and the OTP value are non-null. Location is
     * the only field without a Validation annotation, and each SerializedName sets the JSON key
     * that Gson uses.
     */
    data class Request(
            @SerializedName("otpDeviceId")
            @Validation([])
            var otpDeviceId: String,
            @SerializedName("otpValue")
            @Validation([])
            var otpValue: String,
            @SerializedName("location")
            var location: LocationModel
    ) : Serializable

}
