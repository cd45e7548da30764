package com.symerex.passobank.Feature.Topup.model

import java.io.Serializable

/** Reply/request model of a card service; its fields come with the screen that reads them (W6/W8). */
class VisaOrderGetResponse : Serializable
