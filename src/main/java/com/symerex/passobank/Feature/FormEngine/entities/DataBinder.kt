package com.symerex.passobank.Feature.FormEngine.entities

import java.io.Serializable

/**
 * MobileSdkBinder chooses between local data and a fetch. ParentItem marks a field that depends on
 * another one.
 */
data class DataBinder(
    var MobileSdkBinder: String? = null,
    var ParentItem: String? = null,
    var BinderKey: String? = null
) : Serializable
