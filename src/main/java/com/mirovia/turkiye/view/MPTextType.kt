/*
 * What an MPText holds; it decides what MPText.validate() accepts.
 */
package com.mirovia.turkiye.view

enum class MPTextType {
    CARD_NUMBER,
    CVV,
    OTP,
    RTA
}
