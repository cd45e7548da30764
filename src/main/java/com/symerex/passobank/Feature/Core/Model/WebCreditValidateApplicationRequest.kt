package com.symerex.passobank.Feature.Core.Model

import java.io.Serializable

/** Reply/request model of a card service; its fields come with the screen that reads them. */
class WebCreditValidateApplicationRequest : Serializable
