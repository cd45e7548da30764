package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Actions run when a field's value meets condition ("|"-separated alternatives). */
class Relation(
    @SerializedName("Condition") var condition: String? = null,
    @SerializedName("Actions") var actions: MutableList<FormAction> = arrayListOf()
) : Serializable
