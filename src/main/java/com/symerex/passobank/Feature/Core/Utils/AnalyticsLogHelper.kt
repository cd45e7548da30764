package com.symerex.passobank.Feature.Core.Utils

import com.symerex.passobank.Feature.Core.Enums.ObsalioEventName
import com.symerex.passobank.PassoBank

/** The SDK's analytics events (their names are ObsalioEventName's); recorded in the debug log. */
object AnalyticsLogHelper {
    fun logMobileWebKdhKullanimEvent() = log(ObsalioEventName.MobileWebKdhKullanimEvent)

    fun logMobileWebCrediKullanimEvent() = log(ObsalioEventName.MobileWebCrediKullanimEvent)

    private fun log(event: ObsalioEventName) = PassoBank.makeDebugLog("Event: ${event.name}")
}
