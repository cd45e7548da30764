/*
 * Pairs a possibly null response string with the field name it belongs to.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import java.io.Serializable

data class DynamicDataResponse(var response: String?, var fieldName: String) : Serializable
