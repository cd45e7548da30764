/*
 * Holds the salt from a register reply, read from JSON under either key casing.
 */
package com.symerex.networking.data.models.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RegisterResponse(@SerializedName(value = "RegisterKeySalt", alternate = ["registerKeySalt"]) var registerKeySalt: String? = null) : Serializable
