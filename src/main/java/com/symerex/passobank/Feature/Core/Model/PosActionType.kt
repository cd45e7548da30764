/*
 * POS action types with wire strings; TOP_UP's value is "Topup", which differs from its name.
 */
package com.symerex.passobank.Feature.Core.Model

import java.io.Serializable

enum class PosActionType(val value: String) : Serializable {

	TOP_UP("Topup"),
	VISA("Visa"),
	PASSOLIG_APPLICATION("PassoligApplication")

}
