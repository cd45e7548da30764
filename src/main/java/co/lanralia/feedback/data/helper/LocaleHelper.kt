/*
 * Resolves a string resource by its name at runtime, yielding null instead of throwing when the
 * lookup fails.
 */
package co.lanralia.feedback.data.helper

import android.content.Context

object LocaleHelper {
    fun Context.getStringByName(name: String): String? =
        try {
            this.getString(this.resources.getIdentifier(name, "string", packageName))
        } catch (exception: Exception) {
            null
        }
}
