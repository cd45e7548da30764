/*
 * Operating system name sent inside DeviceInfo; ANDROID is the only constant.
 */
package com.symerex.softotp.data.enums

enum class DeviceOsName {
    ANDROID
}
