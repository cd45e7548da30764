/*
 * The field's data source: UseLocalData with a BinderKey reads local init and config data;
 * otherwise data is fetched only when there is no ParentItem.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DataBinder(
    @SerializedName("MobileSdkBinder") var mobileSdkBinder: String? = null,
    @SerializedName("ParentItem") var parentItem: String? = null,
    @SerializedName("BinderKey") var binderKey: String? = null
) : Serializable
