package com.symerex.passobank.Feature.Core.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Dates as the transaction services take them and the date pickers show them (dd.MM.yyyy). */
object TimeUtils {
    const val DATE_FORMAT = "dd.MM.yyyy"

    fun getDateNowString(): String = format(Calendar.getInstance())

    fun getDate15DaysAgo(): String = format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -15) })

    private fun format(calendar: Calendar) = SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.time)
}
