/*
 * Event names with no attached values, so each is identified by its constant name.
 */
package com.symerex.passobank.Feature.Core.Enums

enum class ObsalioEventName{
    ViewContentEvent,
    CardStorageEvent,
    MobileVisaSuccessEvent,
    MobileWebKdhKullanimEvent,
    MobileParaTransferEvent,
    MobileWebCrediKullanimEvent
}
