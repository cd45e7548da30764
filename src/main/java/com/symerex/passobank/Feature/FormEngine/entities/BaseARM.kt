package com.symerex.passobank.Feature.FormEngine.entities

import java.io.Serializable

/**
 * Error fields shared by responses. IsError defaults to false.
 */
open class BaseARM : Serializable {
    var IsError = false
    var ResponseCode: String? = null
    var ResponseMessage: String? = null
}
