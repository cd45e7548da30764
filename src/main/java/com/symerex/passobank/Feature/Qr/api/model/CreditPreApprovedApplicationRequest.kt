package com.symerex.passobank.Feature.Qr.api.model

import java.io.Serializable

/** The spot credit request: no fields, the server knows the user from the session. */
class CreditPreApprovedApplicationRequest : Serializable
