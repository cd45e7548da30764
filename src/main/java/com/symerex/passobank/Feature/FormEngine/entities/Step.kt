package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A step of an application: its type (FormStepType), the command it posts to and its title. */
class Step(
    @SerializedName("Type") var type: String? = null,
    @SerializedName("Command") var command: String? = null,
    @SerializedName("Name") var name: String? = null
) : Serializable
