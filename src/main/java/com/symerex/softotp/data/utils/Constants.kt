/*
 * Holds eight string keys in a companion object, each equal to its constant's name without the
 * _KEY suffix; all are var, so any code can reassign them.
 */
package com.symerex.softotp.data.utils

class Constants {
    companion object {
        var START_ACTIVATION_KEY = "START_ACTIVATION"
        var DEACTIVATION_KEY = "DEACTIVATION"
        var COMPLETE_ACTIVATION_KEY = "COMPLETE_ACTIVATION"
        var GET_VALIDATION_KEY = "GET_VALIDATION"
        var CONFIRM_VALIDATION_KEY = "CONFIRM_VALIDATION"
        var REGISTERED_DEVICES_KEY = "REGISTERED_DEVICES"
        var UPDATE_DEVICE_TOKEN_KEY = "UPDATE_DEVICE_TOKEN"
        var CHECK_STATUS_KEY = "CHECK_STATUS"
    }
}
