/*
 * Form field kinds parsed by Gson, where several JSON names can map to one constant through
 * alternates; mName holds the one canonical name that toString returns and equalsName compares
 * against.
 */
package com.symerex.passobank.Feature.Core.Enums

import com.google.gson.annotations.SerializedName

enum class Field(var mName: String) {
    @SerializedName(value = "text", alternate = ["textv2"]) TEXT("text"),
    @SerializedName("disabledText") DISABLEDTEXT("disabledText"),
    @SerializedName(value = "checkboxv1", alternate = ["checkboxv2", "checkbox"]) CHECK("checkboxv1"),
    @SerializedName(value = "select", alternate = ["selectv2", "selectv1"]) SELECT("select"),
    @SerializedName("radio") RADIO("radio"),
    @SerializedName("uppertext") UPPERTEXT("uppertext"),
    @SerializedName("label") LABEL("label");

    /**
     * Compares only with mName, so CHECK matches "checkboxv1" but not its alternates "checkbox" or
     * "checkboxv2".
     */
    fun equalsName(otherName: String): Boolean {
        return mName == otherName
    }

    override fun toString(): String {
        return mName
    }
}
