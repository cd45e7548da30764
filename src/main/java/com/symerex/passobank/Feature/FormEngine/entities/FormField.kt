package com.symerex.passobank.Feature.FormEngine.entities

import java.io.Serializable

/**
 * FormInitData has no default, so every construction must pass it. Relations starts as an empty
 * list but Validators starts as null, so readers must null-check Validators.
 */
data class FormField(
    var Name: String? = null,
    var MobilElement: String? = null,
    var Title: String? = null,
    var FormGroup: String? = null,
    var FormGroupTitle: String? = null,
    var FormGroupOrder: Int = 0,
    var FormInitData: String?,
    var FormKey: String? = null,
    var DefaultValue: String? = null,
    var DataName: String? = null,
    var FormOrder: Int = 0,
    var DataBinder: DataBinder? = null,
    var MobileElementStyle: String? = null,
    var CssClass: String? = null,
    var ParentRowId: String? = null,
    var Relations: ArrayList<Relation>? =  ArrayList<Relation>(),
    var Validators: ArrayList<Validator>? = null
): Serializable
