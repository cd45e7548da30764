package com.symerex.softotp.data.enums

/** The status filter of the registered devices list. */
enum class DeviceStatus(val value: Int) {
    INACTIVE(0),
    ACTIVE(1)
}
