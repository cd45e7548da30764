/*
 * Counts down two minutes with a CountDownTimer that ticks each second. Each tick rounds the
 * milliseconds left up to whole seconds, stores them, and writes them to the bar and to an M:SS
 * label. On finish it shows zero and calls the listener. startCountDownTimer always restarts from
 * the full duration.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.symerex.passobank.UI.core.base.AppTheme
import com.symerex.passobank.UI.interfaces.ABSmsTimerListener

/** The time left to enter an SMS code: a draining bar and the seconds; tells [listener] when it runs out. */
class ABSmsTimer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val label = TextView(context)
    private var timer: CountDownTimer? = null
    private var remaining = 0L

    var listener: ABSmsTimerListener? = null

    init {
        orientation = HORIZONTAL
        // The bar counts in seconds, so it starts full at 120 and drains to 0.
        bar.max = DURATION_SECONDS
        addView(bar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        label.setTextColor(Color.parseColor(AppTheme.Colors.SMS_TIME_LABEL_COLOR.rgb))
        addView(label)
    }

    /** Seconds left; 0 once the time has run out. */
    fun getRemainingTime(): Long = remaining

    fun startCountDownTimer() {
        // Cancels any running countdown so that two timers never drive the same views.
        timer?.cancel()
        show(DURATION_SECONDS * 1000L)
        timer = object : CountDownTimer(DURATION_SECONDS * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) = show(millisUntilFinished)

            override fun onFinish() {
                show(0)
                listener?.onFinishTimer()
            }
        }.start()
    }

    private fun show(millis: Long) {
        // Rounds up: 119001 ms gives 120 s and 1 ms gives 1 s, so 0 shows only at finish.
        remaining = (millis + 999) / 1000
        bar.progress = remaining.toInt()
        // For example, 75 seconds shows as 1:15.
        label.text = "%d:%02d".format(remaining / 60, remaining % 60)
    }

    companion object {
        const val DURATION_SECONDS = 120
    }
}
