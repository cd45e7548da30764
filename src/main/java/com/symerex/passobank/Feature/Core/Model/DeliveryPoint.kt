package com.symerex.passobank.Feature.Core.Model

/** A stadium where a foreign applicant collects the card. */
class DeliveryPoint(
    val deliveryPointId: String? = null,
    val name: String? = null,
    val address: String? = null,
    val cityCode: String? = null,
    val townName: String? = null
)
