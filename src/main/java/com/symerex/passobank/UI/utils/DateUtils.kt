package com.symerex.passobank.UI.utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    /** Millis of a time of day (pattern such as HHmmss) counted from midnight; 0 if unreadable. */
    fun getMillisFromString(time: String, pattern: String): Long = try {
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(time)?.time ?: 0
    } catch (e: Exception) {
        0
    }
}
