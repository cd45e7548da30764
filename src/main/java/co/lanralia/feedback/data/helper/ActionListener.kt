/*
 * Receives every LanraliaActions the SDK reports (set with LanraliaSDKManager.Builder.setCloseStatusCallback).
 */
package co.lanralia.feedback.data.helper

interface ActionListener {
    fun action(action: LanraliaActions)
}
