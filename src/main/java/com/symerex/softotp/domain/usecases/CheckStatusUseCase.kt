/*
 * Defines the status-check call for the SoftOtpUseCase base class. It supplies the URL key, the
 * CheckStatusResponse class that replies are mapped into, and the shape of the request, and it
 * sends through a SoftOtpNetworkingRepository.
 */
package com.symerex.softotp.domain.usecases

import com.symerex.softotp.data.models.responses.CheckStatusResponse
import com.symerex.softotp.data.utils.Constants
import com.symerex.softotp.domain.repositories.SoftOtpNetworkingRepository
import com.symerex.softotp.domain.usecases.base.SoftOtpUseCase
import com.symerex.common.data.validations.Validation
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CheckStatusUseCase(override val repository: SoftOtpNetworkingRepository = SoftOtpNetworkingRepository()) : SoftOtpUseCase<CheckStatusUseCase.Request, CheckStatusResponse>() {

    override var urlKey: String = Constants.CHECK_STATUS_KEY

    override var responseClass: Class<CheckStatusResponse> = CheckStatusResponse::class.java

    /**
     * Gson writes the field under the JSON name "requestId". Because the type is nullable, a
     * request with a null ID can be built.
     */
    data class Request(
            @SerializedName("requestId")
            @Validation([])
            var requestId: String?
    ) : Serializable
}
