package com.symerex.passobank.Feature.Core.Model

/** One line of the card type step's information list: a yes (check) or no (close) statement. */
class InformationListResponse(val state: Boolean = false, val description: String? = null)
