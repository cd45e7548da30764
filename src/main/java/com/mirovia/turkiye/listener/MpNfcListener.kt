/*
 * Receives the card number and expiry date (MM/YY) read from a contactless card, or why reading
 * failed.
 */
package com.mirovia.turkiye.listener

interface MpNfcListener {
    fun onSuccess(cardNumber: String, expiryDate: String)

    fun onFailed(message: String)
}
