/*
 * Stores SDK values in the private "LANRALIA_AUTH_STORE" shared preferences, reached through a
 * lazily created singleton. Every value is turned into a JSON string with Gson before it is
 * written and parsed back into the requested class when read. The file comes from
 * LanraliaSDK.context, so without a context every read returns its default and every write or
 * remove does nothing.
 */
package co.lanralia.feedback.data.manager

import android.content.Context
import android.content.SharedPreferences
import co.lanralia.feedback.data.helper.DestroyHelper
import co.lanralia.feedback.data.helper.LanraliaSharedPrefHelper
import co.lanralia.feedback.managers.LanraliaSDK
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class LanraliaSharedPrefManager private constructor() {
    private val preferences: SharedPreferences? =
        LanraliaSDK.context?.getSharedPreferences("LANRALIA_AUTH_STORE", Context.MODE_PRIVATE)
    private val gson: Gson = GsonBuilder().create()

    /**
     * Only String, Int, Boolean and Long values are stored, and other types are dropped without
     * error. writeObject always passes a String.
     */
    private fun <T> write(
        key: String,
        value: T,
    ) {
        when (value) {
            is String ->
                preferences?.let {
                    with(it.edit()) {
                        putString(key, value).commit()
                        apply()
                    }
                }

            is Int ->
                preferences?.let {
                    with(it.edit()) {
                        putInt(key, value).commit()
                        apply()
                    }
                }

            is Boolean ->
                preferences?.let {
                    with(it.edit()) {
                        putBoolean(key, value).commit()
                        apply()
                    }
                }

            is Long ->
                preferences?.let {
                    with(it.edit()) {
                        putLong(key, value).commit()
                        apply()
                    }
                }
        }
    }

    /**
     * The runtime type of defaultValue picks the matching getter, and it is also returned when
     * preferences are missing.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> read(
        key: String,
        defaultValue: T,
    ): T =
        when (defaultValue) {
            is String -> preferences?.getString(key, defaultValue) as? T ?: defaultValue
            is Int -> preferences?.getInt(key, defaultValue) as? T ?: defaultValue
            is Boolean -> preferences?.getBoolean(key, defaultValue) as? T ?: defaultValue
            is Long -> preferences?.getLong(key, defaultValue) as? T ?: defaultValue
            else -> defaultValue
        }

    /**
     * With no key, the data's simple class name is used, so two objects of the same class share
     * one slot. For example, true is stored as the string "true".
     */
    fun <T : Any> writeObject(
        key: String? = null,
        data: T,
    ) {
        if (key != null) {
            write(key, gson.toJson(data))
        } else {
            write(data::class.java.simpleName, gson.toJson(data))
        }
    }

    /**
     * A missing key reads as an empty string, which Gson parses to null, so callers get null
     * rather than an exception.
     */
    fun <T> readObject(
        key: String? = null,
        target: Class<T>,
    ): T? {
        if (key != null) {
            return gson.fromJson(read(key, ""), target)
        }
        return gson.fromJson(read(target.simpleName, ""), target)
    }

    fun remove(key: String) {
        preferences?.let {
            with(it.edit()) {
                remove(key).commit()
                apply()
            }
        }
    }

    @Suppress("unused")
    fun clear() {
        // Display-once keys are removed one by one, then the whole file is cleared and
        // DestroyHelper.destroy() runs.
        preferences?.all?.keys?.forEach { key ->
            if (key.startsWith(LanraliaSharedPrefHelper.DISPLAY_ONCE_PREFIX) ||
                key.startsWith(LanraliaSharedPrefHelper.DISPLAY_ONCE_DELAY_PERIOD_PREFIX)
            ) {
                remove(key)
            }
        }
        preferences?.let {
            with(it.edit()) {
                clear()
                apply()
            }
        }
        DestroyHelper.destroy()
    }

    companion object {
        private var lanraliaSharedPrefManager: LanraliaSharedPrefManager? = null

        /**
         * The instance is built on first access. If the constructor throws, null is returned and
         * construction is tried again on the next access.
         */
        val instance: LanraliaSharedPrefManager?
            get() {
                if (lanraliaSharedPrefManager == null) {
                    lanraliaSharedPrefManager =
                        try {
                            LanraliaSharedPrefManager()
                        } catch (exception: Exception) {
                            null
                        }
                }
                return lanraliaSharedPrefManager
            }
    }
}
