package com.symerex.softotp.domain.usecases.base

import com.symerex.common.data.models.Error
import com.symerex.common.data.models.SdkResponse
import com.symerex.common.data.utils.GsonProvider
import com.symerex.common.data.utils.NetworkingCallBack
import com.symerex.softotp.domain.repositories.SoftOtpNetworkingRepository

/**
 * One soft OTP call: the request goes as JSON to the endpoint of [urlKey], the answer comes back
 * parsed into [responseClass], or as the error that stopped it.
 */
abstract class SoftOtpUseCase<Req, Resp> {

    abstract val repository: SoftOtpNetworkingRepository

    abstract var urlKey: String

    abstract var responseClass: Class<Resp>

    fun execute(request: Req, callback: (SdkResponse<Resp>) -> Unit) {
        repository.request(urlKey, GsonProvider.gson.toJson(request), object : NetworkingCallBack<String> {
            override fun onResponse(response: String) = callback(
                try {
                    SdkResponse(GsonProvider.gson.fromJson(response, responseClass), null)
                } catch (e: Exception) {
                    SdkResponse(null, Error.createErrorFromString())
                }
            )

            override fun onError(error: Error) = callback(SdkResponse(null, error))
        })
    }
}
