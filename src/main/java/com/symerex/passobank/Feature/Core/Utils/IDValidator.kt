package com.symerex.passobank.Feature.Core.Utils

import com.symerex.passobank.UI.core.extensions.isTcknValid

/** Checks national ids (TCKN) by their two check digits. */
object IDValidator {

    fun isTCKNValid(id: String?): Boolean = id?.isTcknValid() ?: false
}
