/*
 * Names date pattern strings; TRUNCATED entries have no separators, SLASH entries separate fields
 * with '/'.
 */
package com.symerex.passobank.UI.core.base

enum class DateFormat(val format: String) {
    DD_MM_YYYY_WITH_SLASH(format = "dd/MM/yyyy"),
    YYYY_MM_DD_TRUNCATED(format = "yyyyMMdd"),
    MM_YYYY_TRUNCATED(format = "MMyyyy"),
    YYYY_MM_TRUNCATED(format = "yyyyMM"),
    MM_YYYY_SLASH(format = "MM/yyyy"),
    MM_YY_SLASH(format = "MM/yy")
}
