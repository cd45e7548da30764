package com.symerex.passobank.Feature.SoftOtp.api.model

/** The started validation, answered on the device by SoftOtpProvider.getValidation. */
class SoftOtpStartValidationResponse(val requestId: String = "")
