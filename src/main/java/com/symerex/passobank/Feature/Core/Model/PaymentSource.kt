/*
 * Payment sources with wire strings; VIRTUAL_POS's value is "VIRTUALPOS", so send value, not name.
 */
package com.symerex.passobank.Feature.Core.Model

import java.io.Serializable

enum class PaymentSource(val value: String) :
	Serializable {

	VIRTUAL_POS("VIRTUALPOS"),
	PASSOLIG_CARD("PASSOLIG_CARD")

}
