/*
 * Defines the call that confirms a validation. It gives the SoftOtpUseCase base class the URL key,
 * the ConfirmValidationResponse class for replies, and a request that ties a status and an OTP
 * value to a request ID and a location.
 */
package com.symerex.softotp.domain.usecases

import com.symerex.common.data.validations.Validation
import com.symerex.softotp.data.models.LocationModel
import com.symerex.softotp.data.models.responses.ConfirmValidationResponse
import com.symerex.softotp.data.utils.Constants
import com.symerex.softotp.domain.repositories.SoftOtpNetworkingRepository
import com.symerex.softotp.domain.usecases.base.SoftOtpUseCase
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ConfirmValidationUseCase(override val repository: SoftOtpNetworkingRepository = SoftOtpNetworkingRepository()) : SoftOtpUseCase<ConfirmValidationUseCase.Request, ConfirmValidationResponse>() {


    override var urlKey: String = Constants.CONFIRM_VALIDATION_KEY

    override var responseClass: Class<ConfirmValidationResponse> = ConfirmValidationResponse::class.java

    /**
     * Every field except location is nullable, so a request can be built with the request ID,
     * status or OTP value missing. Status is an Int, and Gson writes it as a JSON number under
     * "status".
     */
    data class Request(
            @SerializedName("requestId")
            @Validation([])
            var requestId: String?,
            @SerializedName("status")
            @Validation([])
            var status: Int?,
            @SerializedName("otpValue")
            @Validation([])
            var otpValue: String?,
            @SerializedName("location")
            var location: LocationModel
    ) : Serializable
}
