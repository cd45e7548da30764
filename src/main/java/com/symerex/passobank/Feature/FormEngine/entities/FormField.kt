/*
 * Describes one form field as read from JSON: Gson maps each capitalized key named in
 * @SerializedName onto a property, and FormGroupItem pairs the field with its view so that
 * FormGroup can decide by parentRowId where that view goes.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only formInitData has no default, so it must be passed when constructing in Kotlin; relations
 * starts as an empty list while validators starts null.
 */
data class FormField(
    @SerializedName("Name") var name: String? = null,
    @SerializedName("MobilElement") var mobilElement: String? = null,
    @SerializedName("Title") var title: String? = null,
    @SerializedName("FormGroup") var formGroup: String? = null,
    @SerializedName("FormGroupTitle") var formGroupTitle: String? = null,
    @SerializedName("FormGroupOrder") var formGroupOrder: Int = 0,
    @SerializedName("FormInitData") var formInitData: String?,
    @SerializedName("FormKey") var formKey: String? = null,
    @SerializedName("DefaultValue") var defaultValue: String? = null,
    @SerializedName("DataName") var dataName: String? = null,
    @SerializedName("FormOrder") var formOrder: Int = 0,
    @SerializedName("DataBinder") var dataBinder: DataBinder? = null,
    @SerializedName("MobileElementStyle") var mobileElementStyle: String? = null,
    @SerializedName("CssClass") var cssClass: String? = null,
    @SerializedName("ParentRowId") var parentRowId: String? = null,
    @SerializedName("Relations") var relations: ArrayList<Relation>? =  ArrayList<Relation>(),
    @SerializedName("Validators") var validators: ArrayList<Validator>? = null
): Serializable
