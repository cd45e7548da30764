/*
 * Keeps per-survey-code display rules in shared preferences through LanraliaSharedPrefManager. Each
 * rule's keys are a fixed prefix plus the trimmed code, and a blank code skips storage.
 * Display-once keeps a flag plus its write time, so readDisplayOnce can let the flag lapse after a
 * delay period. Display-rate keeps the last rate and a running remainder between calls.
 */
package co.lanralia.feedback.data.helper

import co.lanralia.feedback.data.manager.LanraliaSharedPrefManager

object LanraliaSharedPrefHelper {
    /**
     * Trimming here means " abc" and "abc" map to the same stored key.
     */
    private fun getKeyWithCode(
        keyPrefix: String,
        codeKey: String,
    ) = "${keyPrefix}${codeKey.trim()}"

    const val DISPLAY_ONCE_PREFIX: String = "display_once_"
    const val DISPLAY_ONCE_DELAY_PERIOD_PREFIX: String = "display_once_delay_period_"
    private const val DISPLAY_RATE_VALUE_PREFIX: String = "display_rate_value_"
    private const val DISPLAY_RATE_REMAINDER_PREFIX: String = "display_rate_remainder_"
    const val FILE_PERMISSION: String = "file_permission"
    private const val MILLISECONDS_PER_HOUR: Long = 3600000L

    /**
     * Drops both the flag and its timestamp, so readDisplayOnce returns false for this code
     * afterwards.
     */
    fun removeDisplayOnceKeysForCode(codeKey: String) {
        val normalizedCode = codeKey.trim()
        if (normalizedCode.isEmpty()) return
        LanraliaSharedPrefManager.instance?.remove(getKeyWithCode(DISPLAY_ONCE_PREFIX, normalizedCode))
        LanraliaSharedPrefManager.instance?.remove(
            getKeyWithCode(DISPLAY_ONCE_DELAY_PERIOD_PREFIX, normalizedCode),
        )
    }

    @Suppress("unused")
    fun writeDisplayOnce(codeKey: String, isShow: Boolean) {
        val normalizedCode = codeKey.trim()
        if (normalizedCode.isEmpty()) return
        LanraliaSharedPrefManager.instance?.writeObject(
            getKeyWithCode(DISPLAY_ONCE_PREFIX, normalizedCode),
            isShow,
        )
        LanraliaSharedPrefManager.instance?.writeObject(
            getKeyWithCode(DISPLAY_ONCE_DELAY_PERIOD_PREFIX, normalizedCode),
            System.currentTimeMillis(),
        )
    }

    @Suppress("unused")
    fun readDisplayOnce(codeKey: String, displayOnceDelayPeriodHours: Long?): Boolean {
        val normalizedCode = codeKey.trim()
        if (normalizedCode.isEmpty()) return false
        // A missing key comes back from readObject as null and counts as not shown.
        val displayOnceValue = LanraliaSharedPrefManager.instance?.readObject(
            getKeyWithCode(DISPLAY_ONCE_PREFIX, normalizedCode),
            Boolean::class.java,
        ) ?: false
        if (!displayOnceValue) return false
        val delayPeriod = displayOnceDelayPeriodHours ?: 0L
        // A null or non-positive delay makes the flag permanent.
        if (delayPeriod <= 0) return displayOnceValue
        // With a delay of 24 hours and a flag saved at time T, this returns true until T +
        // 86,400,000 ms and false after that. A flag without a timestamp stays true.
        LanraliaSharedPrefManager.instance?.readObject(
            getKeyWithCode(DISPLAY_ONCE_DELAY_PERIOD_PREFIX, normalizedCode),
            Long::class.java,
        )?.let { savedTimestamp ->
            return (delayPeriod * MILLISECONDS_PER_HOUR + savedTimestamp) >= System.currentTimeMillis()
        }
        return true
    }

    fun writeFilePermission() {
        LanraliaSharedPrefManager.instance?.writeObject(FILE_PERMISSION, true)
    }

    @Suppress("unused")
    fun readFilePermission(): Boolean =
        LanraliaSharedPrefManager.instance?.readObject(
            FILE_PERMISSION,
            Boolean::class.java,
        ) ?: false

    /**
     * Shows roughly rate out of every 100 calls per code, using a remainder carried between calls
     * instead of randomness. A blank code always shows and stores nothing.
     */
    fun shouldShowByDisplayRate(code: String, displayRate: Int): Boolean {
        val normalizedCode = code.trim()
        if (normalizedCode.isEmpty()) return true

        val rate = displayRate.coerceIn(0, 100)
        if (rate >= 100) return true
        if (rate <= 0) return false

        val rateKey = "$DISPLAY_RATE_VALUE_PREFIX$normalizedCode"
        val remainderKey = "$DISPLAY_RATE_REMAINDER_PREFIX$normalizedCode"
        val savedRate = LanraliaSharedPrefManager.instance?.readObject(rateKey, Int::class.java)
        val savedRemainder = LanraliaSharedPrefManager.instance?.readObject(
            remainderKey,
            Int::class.java,
        ) ?: 0
        // A changed rate restarts the accumulator so the first call with the new rate is shown
        val remainder = if (savedRate != rate) {
            LanraliaSharedPrefManager.instance?.writeObject(rateKey, rate)
            100 - rate
        } else {
            savedRemainder
        }
        // For rate 30 the first call starts at 70: 70+30=100 shows and leaves 0. The next calls
        // give 30, 60 and 90, which are hidden. Then 120 shows and leaves 20.
        val accumulated = remainder + rate
        val shouldShow = accumulated >= 100
        val nextRemainder = if (shouldShow) accumulated - 100 else accumulated

        // Stored values stay in 0..99, so one addition of a rate of at most 99 can never skip past
        // a show.
        LanraliaSharedPrefManager.instance?.writeObject(remainderKey, nextRemainder.coerceIn(0, 99))
        return shouldShow
    }
}
