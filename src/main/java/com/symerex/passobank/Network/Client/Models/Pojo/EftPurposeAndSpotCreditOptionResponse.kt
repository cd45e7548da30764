package com.symerex.passobank.Network.Client.Models.Pojo

import com.symerex.passobank.Feature.Core.Model.Card
import java.io.Serializable

/** What the QR approval screen shows: payment purposes, the spot-credit option and the current cards. */
class EftPurposeAndSpotCreditOptionResponse(
    val eftPurposesResponse: EftPurposesResponse?,
    val payWithSpotCreditOptionResponse: PayWithSpotCreditOptionResponse?,
    val cardListResponse: List<Card>?
) : Serializable
