/*
 * The checks made before card data is sent: CardValidator checks a card, a card number, an expiry
 * date and a CVV, giving ValidationPassed or ValidationFailed with the failing MPError;
 * ErrorMessages gives each error its message.
 */
package com.mirovia

import com.mirovia.turkiye.enums.MPError
import com.mirovia.turkiye.mp.MPCard
import com.mirovia.turkiye.view.MPText
import com.mirovia.turkiye.view.MasterPassTextHelper
import java.util.Calendar

abstract class ValidationResult

/** A failed check and its error. */
data class ValidationFailed(val error: MPError) : ValidationResult()

/** A passed check. */
class ValidationPassed : ValidationResult()

object CardValidator {
    /** The whole card, in the order terms box, field classes, number, expiry, CVV (when given). */
    fun validateCard(card: MPCard): ValidationResult {
        val cvv = card.cvv
        return when {
            card.checkBox?.isChecked == false -> ValidationFailed(MPError.CheckboxNotSelected)
            card.cardNo.javaClass != MPText::class.java || (cvv != null && cvv.javaClass != MPText::class.java) ->
                ValidationFailed(MPError.NotMPTextField)
            validateCardNo(card.cardNo) is ValidationFailed -> ValidationFailed(MPError.CardNoWrong)
            validateExpiry(card.date) is ValidationFailed -> ValidationFailed(MPError.WrongExpiryDate)
            cvv != null && validateCvv(cvv) is ValidationFailed -> ValidationFailed(MPError.CvvInvalid)
            else -> ValidationPassed()
        }
    }

    /** A card number: 12 to 19 digits that pass the Luhn check. */
    fun validateCardNo(cardNo: MPText): ValidationResult {
        val digits = MasterPassTextHelper().getText(cardNo)
        if (!digits.matches(Regex("\\d{12,19}"))) return ValidationFailed(MPError.CardNoWrong)
        val sum = digits.reversed().mapIndexed { index, char ->
            val digit = char - '0'
            if (index % 2 == 1) (digit * 2).let { if (it > 9) it - 9 else it } else digit
        }.sum()
        return if (sum % 10 == 0) ValidationPassed() else ValidationFailed(MPError.CardNoWrong)
    }

    /** An expiry date "MM/YY" (or "MMYY", "MM/YYYY") that is not before the current month. */
    fun validateExpiry(date: String?): ValidationResult {
        val match = Regex("(\\d{2})/?(\\d{2}|\\d{4})").matchEntire(date?.trim().orEmpty())
            ?: return ValidationFailed(MPError.WrongExpiryDate)
        val month = match.groupValues[1].toInt()
        val year = match.groupValues[2].toInt().let { if (it < 100) it + 2000 else it }
        val now = Calendar.getInstance()
        val current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        return if (month in 1..12 && year * 12 + month >= current) ValidationPassed() else ValidationFailed(MPError.WrongExpiryDate)
    }

    /** A CVV: 3 or 4 digits. */
    fun validateCvv(cvv: MPText): ValidationResult =
        if (MasterPassTextHelper().getText(cvv).matches(Regex("\\d{3,4}"))) ValidationPassed() else ValidationFailed(MPError.CvvInvalid)
}

object ErrorMessages {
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
    fun message(error: MPError, detail: String): String = (messages[error] ?: error.name) + detail
}
