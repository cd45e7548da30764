package com.symerex.passobank.Feature.FormEngine.entities

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * Server response for a form step. FormFields, ConfigData and InitData may be null. NextStep and
 * CurrentStep default to 0.
 */
class ApplicationEngineResponse : BaseARM(), Serializable {
    var FormFields: ArrayList<FormField>? = null
    var ConfigData: HashMap<String, String>? = null
    var InitData: HashMap<String, String>? = null
    var Step: Step? = null
    var NextStep = 0
    var CurrentStep = 0
    var HasNotCompletedApplication: Boolean?  = false
    var ApplicationNumber: String? = null
    var FormType: String? = null
    var Info: String? = ""
    var HashedOtpID: String? = ""
}
