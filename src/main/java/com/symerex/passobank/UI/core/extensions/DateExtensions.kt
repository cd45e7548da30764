/*
 * Date helpers that format in the default locale, either as a short date or as day.month.year
 * hours:minutes, and check whether a date lies less than 18 average years in the past.
 */
package com.symerex.passobank.UI.core.extensions

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.formatDate(): String {
    return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(this)
}
fun Date.formatDateLong():String {
    return try {
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(this)
    } catch (e: Exception) {
        ""
    }
}

fun Date.isUnder18YearsOld(): Boolean {
    return try {
        // 31556952000 ms is 365.2425 days, the average Gregorian year.
        val yearInMillis = 31556952000
        // A date in the future gives a negative difference, so it also counts as under 18.
        Date().time - this.time < yearInMillis * 18
    } catch (e: Exception) {
        false
    }
}
