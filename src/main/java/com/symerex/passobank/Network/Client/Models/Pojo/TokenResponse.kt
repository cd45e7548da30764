/*
 * Gson key mappings turn the server's PascalCase token payload into camelCase properties on a
 * Serializable value object.
 */
package com.symerex.passobank.Network.Client.Models.Pojo

/**
 * Every field is nullable, so keys missing from a reply are left null, and property names keep the
 * payload's own casing instead of using SerializedName.
 */
data class TokenResponse(
    val AccessToken: String?,
    val ApiUserId: String?,
    val Expires: String?,
    val ExpiresIn: String?,
    val IsOTPPassed: Boolean?,
    val Issued: String?,
    val RefreshToken: String?,
    val RegisterKeySalt: String?,
    val TokenType: String?,
    val UniqueDeviceId: String?
)
