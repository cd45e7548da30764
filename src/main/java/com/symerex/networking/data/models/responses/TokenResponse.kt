/*
 * Holds the token data Gson reads from an authentication reply. Each field accepts a PascalCase or
 * camelCase JSON key, and serialization writes the PascalCase name.
 */
package com.symerex.networking.data.models.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TokenResponse(@SerializedName(value = "Expires", alternate = ["expires"]) var expires: String? = null,
                         @SerializedName(value = "Issued", alternate = ["issued"]) var issued: String? = null,
                         @SerializedName(value = "ExpiresIn", alternate = ["expiresIn"]) var expiresIn: String? = null,
                         @SerializedName(value = "TokenType", alternate = ["tokenType"]) var tokenType: String? = null,
                         @SerializedName(value = "AccessToken", alternate = ["accessToken"]) var accessToken: String? = null,
                         @SerializedName(value = "RefreshToken", alternate = ["refreshToken"]) var refreshToken: String? = null,
                         @SerializedName(value = "RegisterKeySalt", alternate = ["registerKeySalt"]) var registerKeySalt: String? = "",
                         @SerializedName(value = "IsOTPPassed", alternate = ["isOTPPassed"]) var isOtpPassed: Boolean = false) : Serializable
