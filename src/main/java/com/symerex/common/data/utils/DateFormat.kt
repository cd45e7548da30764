/*
 * Holds shared date pattern strings, so every caller formats and parses with the same text.
 */
package com.symerex.common.data.utils

object DateFormat {
    const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss"
    const val DATE_PATTERN_YYYY_MM_DD = "yyyy-MM-dd"
    const val DATE_PATTERN_WITH_SLASH = "dd/MM/yyyy"
    const val DATE_TIME_PATTERN = "dd.MM.yyyy"
    const val DATE_WITH_DOT_DASH_TIME_PATTERN = "dd.MM.yyyy - HH:mm:ss"
    const val DATE_WITH_DOT_DASH_TIME_PATTERN2 = "dd.MM.yyyy HH:mm:ss"
    const val DATE_WITH_SLASH_DASH_TIME_PATTERN = "dd/MM/yyyy - HH:mm"
    const val BACKEND_DATE_TIME_PATTERN = "yyyyMMdd"
    /**
     * Same pattern text as DATE_PATTERN_YYYY_MM_DD.
     */
    const val CUTOFF_DATE_TIME_PATTERN = "yyyy-MM-dd"
    /**
     * Same pattern text as DATE_PATTERN: date, a literal T, then time to seconds.
     */
    const val ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss"
    /**
     * MMMM prints the full month name, so output depends on locale.
     */
    const val NOTIFICATION_DATE_TIME_PATTERN = "d MMMM - HH:mm"
}
