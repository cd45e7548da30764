/*
 * Turns the outcome of a Masterpass recurring-order deletion into a React Native promise
 * settlement. Success resolves a map of the response's string fields, and failure goes to the
 * module's shared rejection helper labelled "recurringOrderDelete".
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.mirovia.turkiye.listener.RecurringOrderDeleteListener
import com.mirovia.turkiye.models.account.RecurringOrderDeleteResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError

class RecurringOrderDeleteCallback(
    private val promise: Promise,
    private val module: MasterPassModule
) : RecurringOrderDeleteListener {
    override fun onSuccess(mpResponse: MPResponse<RecurringOrderDeleteResponse>) {
        // A null result does not fail the call; each of the five keys is still written, with null
        // as its value.
        val map: WritableMap = Arguments.createMap()
        map.putString("responseCode", mpResponse.result?.responseCode)
        map.putString("description", mpResponse.result?.description)
        map.putString("msisdn", mpResponse.result?.msisdn)
        map.putString("maskedAccountNo", mpResponse.result?.maskedAccountNo)
        map.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        module.rejectWithServiceError(promise, "recurringOrderDelete", serviceError)
    }
}
