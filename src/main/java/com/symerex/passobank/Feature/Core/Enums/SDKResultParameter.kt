/*
 * Names of result parameters with no attached values: Success and HashedOtpId.
 */
package com.symerex.passobank.Feature.Core.Enums

enum class SDKResultParameter {
    Success,
    HashedOtpId
}
