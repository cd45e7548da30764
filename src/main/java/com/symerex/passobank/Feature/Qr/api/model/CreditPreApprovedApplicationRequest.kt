package com.symerex.passobank.Feature.Qr.api.model

import java.io.Serializable

/** Reply/request model of a card service; its fields come with the screen that reads them (W11). */
class CreditPreApprovedApplicationRequest : Serializable
