package com.symerex.passobank.Feature.Core.Model

/** GET_USER_STATUS reply: whether this device is paired with the user and the state of the ASQ. */
class AsqUserStatus(
    val isDeviceMatched: Boolean = false,
    val hasOriginalSignature: Boolean = false,
    val isDeviceMatchedAfterLastPasswordChange: Boolean = false,
    val asqInfo: AsqStatus = AsqStatus.Closed
)
