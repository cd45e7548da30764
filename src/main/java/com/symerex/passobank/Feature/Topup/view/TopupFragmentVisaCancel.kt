/*
 * A stateless dialog click listener that takes no action, shared as one object.
 */
package com.symerex.passobank.Feature.Topup.view

import android.content.DialogInterface

internal object TopupFragmentVisaCancel : DialogInterface.OnClickListener {
    // Intentionally does nothing.
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
