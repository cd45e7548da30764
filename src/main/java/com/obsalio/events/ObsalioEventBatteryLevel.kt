package com.obsalio.events

import com.obsalio.ObsalioEvent

/** The battery level in percent, sent when the battery runs low. */
class ObsalioEventBatteryLevel(level: Int) : ObsalioEvent("batteryLevel", mapOf("level" to level))
