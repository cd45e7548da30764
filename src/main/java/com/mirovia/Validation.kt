/*
 * The checks made before card data is sent: v1 checks a card, a card number, an expiry date and a
 * CVV, giving s1 (passed) or i0 with the failing MPError; p0 gives each error its message.
 */
package com.mirovia

import com.mirovia.turkiye.enums.MPError
import com.mirovia.turkiye.mp.MPCard
import com.mirovia.turkiye.view.MPText
import com.mirovia.turkiye.view.MasterPassTextHelper
import java.util.Calendar

abstract class ValidationResult

/** A failed check and its error. */
data class i0(val a: MPError) : ValidationResult()

/** A passed check. */
class s1 : ValidationResult()

object v1 {
    /** The whole card, in the order terms box, field classes, number, expiry, CVV (when given). */
    fun a(card: MPCard): ValidationResult {
        val cvv = card.cvv
        return when {
            card.checkBox?.isChecked == false -> i0(MPError.CheckboxNotSelected)
            card.cardNo.javaClass != MPText::class.java || (cvv != null && cvv.javaClass != MPText::class.java) ->
                i0(MPError.NotMPTextField)
            a(card.cardNo) is i0 -> i0(MPError.CardNoWrong)
            a(card.date) is i0 -> i0(MPError.WrongExpiryDate)
            cvv != null && b(cvv) is i0 -> i0(MPError.CvvInvalid)
            else -> s1()
        }
    }

    /** A card number: 12 to 19 digits that pass the Luhn check. */
    fun a(cardNo: MPText): ValidationResult {
        val digits = MasterPassTextHelper().getText(cardNo)
        if (!digits.matches(Regex("\\d{12,19}"))) return i0(MPError.CardNoWrong)
        val sum = digits.reversed().mapIndexed { index, c ->
            val d = c - '0'
            if (index % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum()
        return if (sum % 10 == 0) s1() else i0(MPError.CardNoWrong)
    }

    /** An expiry date "MM/YY" (or "MMYY", "MM/YYYY") that is not before the current month. */
    fun a(date: String?): ValidationResult {
        val match = Regex("(\\d{2})/?(\\d{2}|\\d{4})").matchEntire(date?.trim().orEmpty())
            ?: return i0(MPError.WrongExpiryDate)
        val month = match.groupValues[1].toInt()
        val year = match.groupValues[2].toInt().let { if (it < 100) it + 2000 else it }
        val now = Calendar.getInstance()
        val current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        return if (month in 1..12 && year * 12 + month >= current) s1() else i0(MPError.WrongExpiryDate)
    }

    /** A CVV: 3 or 4 digits. */
    fun b(cvv: MPText): ValidationResult =
        if (MasterPassTextHelper().getText(cvv).matches(Regex("\\d{3,4}"))) s1() else i0(MPError.CvvInvalid)
}

object p0 {
    private val messages = mapOf(
        MPError.CheckboxNotSelected to "The terms box is not ticked.",
        MPError.NotMPTextField to "Card fields must be MPText views.",
        MPError.CardNoWrong to "The card number is not valid.",
        MPError.WrongExpiryDate to "The expiry date is not valid.",
        MPError.CvvInvalid to "The CVV is not valid.",
        MPError.TokenIsEmpty to "There is no token from an earlier step.",
        MPError.WrongEditTextType to "The text field is not of the type this call needs.",
        MPError.WrongOtpFormat to "The code is not valid."
    )

    /** The error's message followed by the given detail. */
    fun a(error: MPError, detail: String): String = (messages[error] ?: error.name) + detail
}
