/*
 * Drops the SDK detail and trigger kept in memory and preferences, so nothing stored survives a clear.
 */
package co.lanralia.feedback.data.helper

import co.lanralia.feedback.data.model.MobileSdk
import co.lanralia.feedback.data.model.Trigger

object DestroyHelper {
    fun destroy() {
        MobileSdk.deleteSdkDetail()
        Trigger.deleteTrigger()
    }
}
