/*
 * A full-screen dialog for filtering transactions, either by a start and end date or by a period
 * chosen from a list. onCreate binds the views and links the end picker to the start picker, and
 * the two visibility properties choose which mode is active. onClick checks the input with
 * isDatesValid, then applyFilter passes the result to filterListener and closes the dialog; both
 * branch on which layout is visible. onCreate must run before periodListPickerVisibility is set,
 * because its setter reads the lateinit cleanTextView.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.symerex.passobank.R
import com.symerex.passobank.Feature.CardApplication.interfaces.TransactionFilterListener
import com.symerex.passobank.UI.components.ABDatePickerDialog
import com.symerex.passobank.UI.components.ABListPickerDialog
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.utils.DialogUtils

import java.util.concurrent.TimeUnit

class TransactionFilterDialog(context: Context) : Dialog(context, R.style.FullScreenDialog), View.OnClickListener {
    var filterListener: TransactionFilterListener? = null
    private var periodListPicker: ABListPickerDialog? = null
    var dateSelectLayout: LinearLayout? = null
    lateinit var startDatePicker: ABDatePickerDialog
    lateinit var endDatePicker: ABDatePickerDialog
    lateinit var cleanTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.dialog_filter_transaction)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        cleanTextView = findViewById(R.id.cleanTextView)
        dateSelectLayout = findViewById(R.id.dateSelectLayout)
        startDatePicker = findViewById(R.id.startDatePicker)
        endDatePicker = findViewById(R.id.endDatePicker)
        periodListPicker = findViewById(R.id.periodListPicker)

        startDatePicker.setErrorMessage("Tarih seçiniz.")
        endDatePicker.setErrorMessage("Tarih seçiniz.")

        startDatePicker.limitEndDate(0L)
        endDatePicker.limitEndDate(0L)

        startDatePicker.setOnDateSelected {

        }
        // The start date may not go past the selected end date
        endDatePicker.setOnDateSelected { date ->
            if (date == null) {
                // When the end date is cleared, the start picker gets the same limit it was given
                // in onCreate.
                startDatePicker.limitEndDate(0L)
            } else {
                val selectedDate = startDatePicker.getSelectedDate()
                if (selectedDate != null && selectedDate.time > date.time) {
                    // A start date already later than the new end date is cleared rather than
                    // kept.
                    startDatePicker.reset()
                }
                startDatePicker.limitEndDate(date)
            }
        }

        findViewById<View>(R.id.filterButton).setClickListener(this)
        cleanTextView.setClickListener(this)

        window?.setBackgroundDrawableResource(R.color.dialog_transparent_bg)
    }

    /**
     * If this is set before onCreate, dateSelectLayout is still null, so only the field changes
     * and the layout keeps its layout-file visibility.
     */
    var dateSelectVisibility: Boolean = false
        set(value) {
            dateSelectLayout?.visibility = if (value) LinearLayout.VISIBLE else LinearLayout.GONE
            field = value
        }

    var periodListPickerVisibility: Boolean = false
        set(value) {
            periodListPicker?.visibility = if (value) View.VISIBLE else View.GONE
            // The clean link is shown only while the period list is hidden.
            cleanTextView.visibility = if (value) View.GONE else View.VISIBLE
            field = value
        }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.filterButton -> {
                // If validation fails, the dialog stays open and nothing is reported.
                if (!isDatesValid())
                    return

                applyFilter()
            }
            R.id.cleanTextView -> {
                startDatePicker.reset()
                endDatePicker.reset()
                periodListPicker?.reset()

                // This uses the same applyFilter path as the filter button, so a single tap clears
                // the pickers and closes the dialog.
                applyFilter()
            }
        }
    }

    private fun isDatesValid(): Boolean {
        if (dateSelectLayout?.visibility == LinearLayout.VISIBLE) {
            val start = startDatePicker.isValid()
            val end = endDatePicker.isValid()

            if (!start || !end) {
                return false
            }

            // The range checks below run only when a listener is attached; without one, valid
            // pickers are enough.
            if (filterListener != null) {
                val startDate = startDatePicker.getSelectedDate()?.time ?: 0
                val endDate = endDatePicker.getSelectedDate()?.time ?: 0

                // A missing date becomes 0 and is rejected without an error message.
                if (startDate == 0L || endDate == 0L)
                    return false

                // 90 days is 7,776,000,000 ms. A 91-day range fails, but exactly 90 days passes
                // because the test below is strictly greater-than.
                val allowedDuration = TimeUnit.MILLISECONDS.convert(90,TimeUnit.DAYS)
                var errorMessage = ""

                when {
                    // A reversed range is checked first, so it gets this message even if it is
                    // also longer than 90 days.
                    startDate > endDate -> errorMessage = "Başlangıç tarihi bitiş tarihinden büyük olamaz."
                    endDate - startDate > allowedDuration -> errorMessage = "En fazla 90 günlük tarih aralığı seçebilirsiniz."
                }

                if (errorMessage.isNotEmpty()) {
                    DialogUtils.handleError(context, errorMessage, false)
                    return false
                }
            }

            return true
        }

        // In period mode, the period picker decides; if there is no picker, the input counts as
        // valid.
        return periodListPicker?.isValid() ?: true
    }

    private fun applyFilter() {
        when {
            // If both layouts are visible, date mode wins.
            dateSelectLayout?.visibility == LinearLayout.VISIBLE -> {

                val startDate = startDatePicker.text
                val endDate = endDatePicker.text


                filterListener?.onDateSelectionListener(startDate, endDate)
            }
            periodListPicker?.visibility == LinearLayout.VISIBLE -> {

                if (filterListener != null) {
                    // For example, code "3" gives position 3. An empty, null or non-numeric code
                    // gives -1, so the listener is skipped.
                    val position = periodListPicker?.selectedCode?.let { code ->
                        if (code.isNotEmpty()) code.toIntOrNull() ?: -1 else -1
                    } ?: -1

                    if (position > -1) {
                        filterListener?.onPeriodSelectionListener(position, periodListPicker!!.text)
                    }
                }
            }
        }

        // The dialog closes even when no listener callback was made.
        dismiss()
    }
}
