/*
 * Open, serializable holder of a mutable value and code pair.
 */
package com.symerex.passobank.UI.core.model

import java.io.Serializable

open class PickerItem( var value: String, var code: String): Serializable {


}
