/*
 * A tappable date field. A tap opens a platform date picker seeded from the chosen date, else the
 * end limit, else today. A pick goes through select, which updates the shown text and notifies the
 * listener, and isValid shows or hides the error line.
 */
package com.symerex.passobank.UI.components

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.symerex.passobank.Feature.Core.Utils.TimeUtils
import com.symerex.passobank.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** A date field (dd.MM.yyyy) that opens a date picker when tapped; no date can follow its end limit. */
class ABDatePickerDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var selectedDate: Date? = null
    private var maxDate: Date? = null
    private var errorMessage = ""
    private var onDateSelected: ((Date?) -> Unit)? = null
    /**
     * Locale.US keeps the formatted digits ASCII whatever the device locale.
     */
    private val format = SimpleDateFormat(TimeUtils.DATE_FORMAT, Locale.US)

    /** The chosen date as the transaction services take it; "" when none is chosen. */
    val text: String
        get() = selectedDate?.let { format.format(it) } ?: ""

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.ab_date_picker_dialog, this, true)
        setOnClickListener { showDialog() }
    }

    fun setErrorMessage(message: String) {
        errorMessage = message
    }

    /** The last date that can be chosen: today plus [days]. */
    fun limitEndDate(days: Long) {
        // Counted in milliseconds from now: days = 30 sets the limit to now plus 30 × 86,400,000
        // ms, keeping the current time of day.
        limitEndDate(Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days)))
    }

    fun limitEndDate(date: Date) {
        maxDate = date
    }

    fun setOnDateSelected(listener: (Date?) -> Unit) {
        onDateSelected = listener
    }

    fun getSelectedDate(): Date? = selectedDate

    fun reset() {
        select(null)
    }

    fun isValid(): Boolean {
        findViewById<TextView>(R.id.dateErrorView).apply {
            // The error line shows errorMessage only while no date is chosen; it is hidden once a
            // date exists.
            text = if (selectedDate == null) errorMessage else ""
            visibility = if (selectedDate == null) VISIBLE else GONE
        }
        return selectedDate != null
    }

    private fun select(date: Date?) {
        selectedDate = date
        // text is read after selectedDate changes, so the label shows the new date, or "" after
        // reset.
        findViewById<TextView>(R.id.dateValueView).text = text
        onDateSelected?.invoke(date)
    }

    private fun showDialog() {
        val calendar = Calendar.getInstance().apply { time = selectedDate ?: maxDate ?: Date() }
        DatePickerDialog(context, { _, year, month, day ->
            select(Calendar.getInstance().apply { clear(); set(year, month, day) }.time)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            // Only the dialog enforces the limit: a limit set later leaves an already chosen date
            // as it is.
            maxDate?.let { datePicker.maxDate = it.time }
        }.show()
    }
}
