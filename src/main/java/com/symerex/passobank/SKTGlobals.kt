package com.symerex.passobank

/** Values kept across the screens of one card renewal. */
object SKTGlobals {
    /** The renewed card's Visa status ("Y" when a Visa fee is due). */
    var renewIsVisaRequired: String? = null
}
