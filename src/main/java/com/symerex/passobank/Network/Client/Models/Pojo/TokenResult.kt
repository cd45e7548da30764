package com.symerex.passobank.Network.Client.Models.Pojo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The time-limit key is "Expires_In", unlike ExpiresIn in TokenResponse, and Expires and Issued
 * are typed Any? so they accept whatever JSON shape arrives.
 */
data class TokenResult(
    @SerializedName("AccessToken")
    val accessToken: String,
    @SerializedName("Expires")
    val expires: Any?,
    @SerializedName("Expires_In")
    val expiresIn: String,
    @SerializedName("IsOTPPassed")
    val isOTPPassed: Boolean,
    @SerializedName("Issued")
    val issued: Any?,
    @SerializedName("RefreshToken")
    val refreshToken: String,
    @SerializedName("RegisterKeySalt")
    val registerKeySalt: String,
    @SerializedName("TokenType")
    val tokenType: String
): Serializable
