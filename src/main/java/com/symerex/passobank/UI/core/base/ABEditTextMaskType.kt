/*
 * Pairs each edit text mask type with its fixed pattern string.
 */
package com.symerex.passobank.UI.core.base

enum class ABEditTextMaskType(val mask: String) {
    CVV("###"),
    CREDIT_CARD("#### #### #### ####"),
    IBAN("TR## #### #### #### #### #### ##"),
    DATE("##/##")
}
