/*
 * Host callbacks: one reports an authentication failure by its ErrorAction, the other a finished
 * action with its results keyed by SDKResultParameter.
 */
package com.symerex.passobank.Network.Client.Interfaces

import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.SDKResultParameter
import com.symerex.passobank.Network.Client.Enums.ErrorAction

/** What the host app hears from the SDK. */
interface PassoBankDelegate {
    fun onAuthenticationFailure(authFailure: ErrorAction)
    fun passoBankDidFinish(actionType: ActionType, params: HashMap<SDKResultParameter, String>)
}
