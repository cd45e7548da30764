package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.JsonArray

/** A data binder's answer for the field fieldName: its options and the raw JSON they came from. */
class FormAdditionalDataResponse(
    val fieldName: String,
    val dataList: ArrayList<AdditionalInfo>,
    val jsonResponse: JsonArray?
)
