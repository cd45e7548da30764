package com.symerex.passobank.Feature.Core.Model

/** The SMS step's data: the id of the code sent. */
class OtpDataModel(val smsId: String = "")
