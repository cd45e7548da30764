/*
 * Settles a React Native promise from the SDK's complete-registration callback. It resolves on
 * success and, on failure, rejects through the module's helper tagged completeRegistration.
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.mirovia.turkiye.listener.CompleteRegistrationListener
import com.mirovia.turkiye.models.account.GeneralAccountResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError

class MasterPassModuleCompleteRegistrationListener(
    private val promise: Promise,
    private val module: MasterPassModule
) : CompleteRegistrationListener {

    override fun onSuccess(mpResponse: MPResponse<GeneralAccountResponse>) {
        val map = Arguments.createMap()
        // success is set to true unconditionally on this path, and the result is passed back only
        // as its toString() text, not as separate fields.
        map.putBoolean("success", true)
        map.putString("rawResponse", mpResponse.result?.toString())
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        module.rejectWithServiceError(promise, "completeRegistration", serviceError)
    }
}
