/*
 * Callback contract for reporting a selected period by position, or an explicit start and end date
 * range.
 */
package com.symerex.passobank.Feature.CardApplication.interfaces

interface TransactionFilterListener {
    fun onPeriodSelectionListener(position: Int, periodDate: String)
    fun onDateSelectionListener(startDate: String, endDate: String)
}
