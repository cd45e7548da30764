package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One action of a relation: applied in actionOrder to the "|"-separated formKeys when the operator matches. */
class FormAction(
    @SerializedName("ActionOrder") var actionOrder: Int = 0,
    @SerializedName("OperatorType") var operatorType: String? = null,
    @SerializedName("ActionType") var actionType: String? = null,
    @SerializedName("FieldValue") var fieldValue: String? = null,
    @SerializedName("FormKeys") var formKeys: String? = null
) : Serializable
