package com.symerex.passobank.Feature.Core.Utils

import com.obsalio.Obsalio
import com.obsalio.ObsalioEvent
import com.symerex.passobank.Feature.Core.Enums.ObsalioEventName
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.PassoBank

/**
 * The card SDK's analytics: each event is an [ObsalioEventName] with its parameters, handed to
 * [send], which hands it to the push SDK's event sending.
 */
object AnalyticsLogHelper {
    fun logScreenName(screenName: String) = send(ObsalioEventName.ViewContentEvent, mapOf("screenName" to screenName))

    fun logMobileWebKdhKullanimEvent() = send(ObsalioEventName.MobileWebKdhKullanimEvent)

    fun logMobileWebCrediKullanimEvent() = send(ObsalioEventName.MobileWebCrediKullanimEvent)

    fun logCardStorageEvent() = send(ObsalioEventName.CardStorageEvent)

    fun logMobileVisaSuccessEvent(card: Card) =
        send(ObsalioEventName.MobileVisaSuccessEvent, mapOf("productName" to card.productName, "amount" to card.visaTotalAmount.toString()))

    private fun send(event: ObsalioEventName, parameters: Map<String, String> = emptyMap()) {
        PassoBank.makeDebugLog("event ${event.name} $parameters")
        Obsalio.sendEvent(ObsalioEvent(event.name, parameters))
    }
}
