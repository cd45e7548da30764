/*
 * Extension functions on String. They cover a checksum test for an 11-digit number, a month/year
 * expiry pattern, date reformatting between fixed patterns, Turkish-style money splitting and
 * parsing, pulling a numeric code out of an SMS, opening a URL, and decoding a Base64 image. Each
 * function is a standalone top-level extension with no shared state, so they can be called in any
 * order. Several date and money helpers catch their own exceptions and return an empty string or
 * null, but convertToDateString, formatCustomDate and the money helpers let failures propagate.
 */
package com.symerex.passobank.UI.core.extensions

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import androidx.core.content.ContextCompat
import com.symerex.passobank.UI.core.base.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * The first nine digits set two check digits. total10 is seven times the even-index sum minus the
 * odd-index sum, floor-mod 10. total11 is all nine digits plus total10, mod 10. The rest of the
 * string must equal both digits, so only 11 characters can pass. Example "10000000146": the
 * even-index sum is 2 and the odd-index sum is 0, so total10 = 14 mod 10 = 4 and total11 = (2+0+4)
 * mod 10 = 6, giving the suffix "46".
 */
fun String.isTcknValid(): Boolean {
    if (TextUtils.isEmpty(this)) return false
    var oddTotal = 0
    var evenTotal = 0
    for ((i, c) in this.toCharArray().withIndex()) {
        if (i == 9) break
        if (i % 2 == 0) {
            oddTotal += Character.getNumericValue(c)
        } else {
            evenTotal += Character.getNumericValue(c)
        }
    }
    val total10 = Math.floorMod((oddTotal * 7) - evenTotal, 10)
    val total11 = (oddTotal + evenTotal + total10) % 10
    var suffix: String? = null
    // When the string is shorter than nine characters, substring throws. The catch leaves suffix
    // null, so the comparison below returns false.
    try {
        suffix = substring(9)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return TextUtils.equals(suffix, "$total10$total11");
}

fun String.checkExpirationDate(): Boolean {
    // Accepts a month from 01 to 12, an optional slash, then a 2- or 4-digit year, as in "12/25"
    // or "122025". A month of "13" or a single-digit month fails.
    val expirationDatePattern = Pattern
            .compile("^(0[1-9]|1[0-2])\\/?([0-9]{4}|[0-9]{2})\$")
    return expirationDatePattern.matcher(this).matches()
}

/* string icindeki index noktasinda ki karakter siliniyor.
 */
fun String.charRemoveAt(index: Int): String = if (index < this.length) {
    this.substring(0, index) + this.substring(index + 1)
} else {
    this // If the position out of bounds of the input string, return original string
}

fun String.leftSpace(count: Int): String {
    return if (count > 0) {
        var text = this
        for (i in 0 until count) text = " $text"
        return text
    } else this
}

fun String.rightSpace(count: Int): String {
    return if (count > 0) {
        var text = this
        for (i in 0 until count) text += " "
        text
    } else
        this
}

fun String.convertToDateString(
        currentDateFormat: DateFormat = DateFormat.YYYY_MM_DD_TRUNCATED,
        newDateFormat: DateFormat = DateFormat.DD_MM_YYYY_WITH_SLASH
): String {
    // An empty string is returned unchanged. A string that doesn't parse under currentDateFormat
    // throws, because parse is not caught here.
    return if (this.isNotEmpty()) {
        val newFormat = SimpleDateFormat(newDateFormat.format, Locale.getDefault())
        val currentFormat = SimpleDateFormat(currentDateFormat.format, Locale.getDefault())
        newFormat.format(currentFormat.parse(this))

    } else this
}


fun String.convertToDate(): Date? {
    return try {
        SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(
                this)
    } catch (e: Exception) {
        null
    }
}

fun String.convertUserBirthDate(): Date? {
    return try {
        SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).parse(
                this)
    } catch (e: Exception) {
        null
    }
}

fun String.formatDate(): String {
    return try {
        // Keeps the text before the first 't' or 'T', then splits it at the first and last '-'. So
        // "YYYY-MM-DDThh:mm" becomes "DD/MM/YYYY". With no 't', indexOf gives -1, substring throws
        // and the catch returns "".
        val date = substring(
                0,
                this.toLowerCase().indexOf("t")
        )
        val firstIndex = date.indexOf("-")
        val secondIndex = date.lastIndexOf("-")

        val year = date.substring(0, firstIndex)
        val month = date.substring(firstIndex + 1, secondIndex)
        val day = date.substring(secondIndex + 1, date.length)

        "$day/$month/$year"
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun String.formatMonthNameAndYearDate(): String {
    return try {
        val startingFormat = "yyyy-MM-dd"
        val endingFormat = "MMMM yyyy"
        val withoutTime = substring(0, this.toLowerCase().indexOf("t"))
        val startingDate = SimpleDateFormat(startingFormat).parse(withoutTime)
        SimpleDateFormat(endingFormat, Locale.getDefault()).format(startingDate)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun String.formatCustomDate(): String {
    val year = this.substring(0, 4)
    val month = this.substring(4, 6)
    val day = this.substring(6, this.length)
    return "$day/$month/$year"
}

fun String.runAsRegex(valueToCheck: String): Boolean {
    return this.toRegex().matches(valueToCheck)
}

/**
 * Removing dots, spaces and commas merges the decimal part into the result, so "1.234,56" becomes
 * "123456".
 */
fun String.clearAmount() = if (this.isEmpty()) ""
else this.replace(".", "").replace(" ", "").replace(",", "")

fun String.getDigits(): String {
    return this.replace("[^\\d]".toRegex(), "")
}

fun String.getBeforeComma(): String {
    var text = this
    if (this.contains(","))
        text = this.substring(0, this.indexOf(","))
    // "1.234,56" is cut to "1.234", reduced to "1234", then regrouped for tr-TR as "1.234".
    return text.getDigits().getIntegerAmount()
}

fun String.getIntegerAmount(): String {
    val number = if (this.isNotEmpty()) this.toLong() else 0L
    return NumberFormat.getNumberInstance(Locale.forLanguageTag("tr-TR")).format(number)
}

fun String.getAfterComma(): String {
    // Requires a comma. The substring starts at the comma, and getDigits drops it, so "1.234,56"
    // gives "56".
    return this.substring(this.indexOf(","), this.length).getDigits()
}

fun String.getDoubleFromMoney() = replace(".", "").replace(",", ".").replace("[^\\d.]".toRegex(), "").toDouble()

fun String.getCodeFromSms(): String {
    val fourDigitPattern = Pattern.compile("(\\d{4})")
    val sixDigitPattern = Pattern.compile("(\\d{6})")
    val fourDigitMatcher = fourDigitPattern.matcher(this)
    val sixDigitMatcher = sixDigitPattern.matcher(this)
    return when {
        // A 6-digit code first: the 4-digit pattern would take the first four digits of it.
        sixDigitMatcher.find() -> sixDigitMatcher.group(0)
        fourDigitMatcher.find() -> fourDigitMatcher.group(0)
        else -> ""
    }
}

fun String.showInBrowser(context: Context) {
    try {
        val intent = Intent(Intent.ACTION_MAIN)
        // Targets Chrome's launcher activity directly. If that activity can't be found, the catch
        // falls back to a plain ACTION_VIEW intent for the same URI.
        intent.component = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main")
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.data = Uri.parse(this)
        ContextCompat.startActivity(context, intent, null)
    } catch (ex: ActivityNotFoundException) {
        ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(this)), null)
    }
}

fun String.base64StringToBitmap(): Bitmap {
    val imageBytes = Base64.decode(this, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
}

fun String.hasApiErrorCode(): Boolean = this.contains("errorCode") || this.contains("ErrorCode")

fun String.convertToMoney() {

}
