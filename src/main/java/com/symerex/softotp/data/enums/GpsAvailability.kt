/*
 * Three states of GPS availability, plain constants with no numeric value attached.
 */
package com.symerex.softotp.data.enums

enum class GpsAvailability {
    AVAILABLE,
    REQUESTED_TO_OPEN,
    NOT_AVAILABLE
}
