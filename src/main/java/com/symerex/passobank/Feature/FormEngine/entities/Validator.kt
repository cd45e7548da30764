package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A field validator: AndroidRegex is the JSON text of [[RegexItem]] (inner lists all must match, one list suffices). */
class Validator(@SerializedName("AndroidRegex") private val androidRegex: String? = null) : Serializable {
    fun getAndroidRegex(): String? = androidRegex
}
