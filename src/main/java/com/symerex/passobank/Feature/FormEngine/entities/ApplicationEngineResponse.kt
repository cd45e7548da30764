/*
 * The form engine response, carrying the form fields, the config and init data as string maps, the
 * step details and application details, plus the error fields inherited from BaseARM.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class ApplicationEngineResponse : BaseARM(), Serializable {
    @SerializedName("FormFields") var formFields: ArrayList<FormField>? = null
    @SerializedName("ConfigData") var configData: HashMap<String, String>? = null
    @SerializedName("InitData") var initData: HashMap<String, String>? = null
    @SerializedName("Step") var step: Step? = null
    /**
     * NextStep and CurrentStep stay 0 when the JSON leaves them out, while Info and HashedOtpID
     * start as empty strings.
     */
    @SerializedName("NextStep") var nextStep = 0
    @SerializedName("CurrentStep") var currentStep = 0
    @SerializedName("HasNotCompletedApplication") var hasNotCompletedApplication: Boolean?  = false
    @SerializedName("ApplicationNumber") var applicationNumber: String? = null
    @SerializedName("FormType") var formType: String? = null
    @SerializedName("Info") var info: String? = ""
    @SerializedName("HashedOtpID") var hashedOtpID: String? = ""
}
