/*
 * Receives the outcome of a Masterpass 3D Secure validation and closes the dialog on every path.
 * It reports through the injected resolve and reject functions rather than a promise. A service
 * response always resolves, with success set to false; only service and internal errors reject.
 */
package com.pellanex.modules.masterpass

import android.app.Dialog
import com.facebook.react.bridge.Arguments
import com.mirovia.turkiye.listener.Transaction3DListener
import com.mirovia.turkiye.response.ServiceError
import com.mirovia.turkiye.response.ServiceResponse
import com.mirovia.turkiye.results.ValidateTransaction3DResult

class Transaction3DCallback(
    private val dialog: Dialog,
    private val safeResolve: (Any) -> Unit,
    private val safeReject: (String, String) -> Unit
) : Transaction3DListener {

    override fun onSuccess(validateTransaction3DResult: ValidateTransaction3DResult?) {
        dialog.dismiss()
        val resultMap = Arguments.createMap()
        resultMap.putString("token", validateTransaction3DResult?.token)
        resultMap.putBoolean("success", true)
        safeResolve(resultMap)
    }

    override fun onServiceResponse(serviceResponse: ServiceResponse?) {
        dialog.dismiss()
        val resultMap = Arguments.createMap()
        resultMap.putString("token", serviceResponse?.token)
        resultMap.putString("responseCode", serviceResponse?.responseCode)
        resultMap.putString("description", serviceResponse?.responseDesc)
        resultMap.putBoolean("success", false)
        // Response codes 5001 and 5008 set requiresOtp to true; any other code, or a null
        // response, gives false.
        resultMap.putBoolean("requiresOtp",
            serviceResponse?.responseCode == "5001" || serviceResponse?.responseCode == "5008")
        safeResolve(resultMap)
    }

    override fun onServiceError(serviceError: ServiceError?) {
        val code = serviceError?.responseCode?.name ?: "MASTERPASS_3D_ERROR"
        dialog.dismiss()
        // A Validation3dError is reported as a user cancellation; other errors keep their code
        // name, or a fallback when the error or its code is null.
        if (code == "Validation3dError") {
            safeReject("MASTERPASS_CANCELLED", "Kullanıcı işlemi iptal etti.")
        } else {
            safeReject(code, serviceError?.responseDesc ?: "3D validation failed")
        }
    }

    override fun onInternalError(message: String?) {
        // Internal errors are always reported as a cancellation; the message is not used.
        dialog.dismiss()
        safeReject("MASTERPASS_CANCELLED", "Kullanıcı işlemi iptal etti.")
    }
}
