/*
 * Extensions that hash strings with SHA-256 and format a Boolean as "True" or "False"; sha256
 * returns lowercase hex, while computeRegisterKey hashes generated plain text followed by the
 * receiver and returns Base64.
 */
package com.symerex.networking.common.utils.extensions

import android.util.Base64
import com.symerex.networking.domain.utils.DeviceAuthUtils
import java.nio.charset.Charset
import java.security.MessageDigest

fun String.sha256(): String {
    try {
        val md = MessageDigest.getInstance("SHA-256")
        val hash = md.digest(this.toByteArray(charset("UTF-8")))
        // this will be converted to hex format
        val hexString = StringBuffer()
        for (i in hash.indices){
            // Masking with 0xff maps a negative byte like -1 to 255, so it prints as "ff".
            val hex = Integer.toHexString(0xff and hash[i].toInt())
            // A value like 0x0a prints as "a", so the zero pad keeps each byte at two characters
            // and the digest at 64.
            if (hex.length == 1) {
                hexString.append('0')
            }
            hexString.append(hex)
        }
        return hexString.toString()
    } catch (e: Exception) {
        throw RuntimeException(e)
    }
}

fun String?.computeRegisterKey(): String {
    return try {
        // A null receiver hashes the plain text alone.
        val privateKey = this ?: ""
        val plainText = DeviceAuthUtils.generateRegisterPlainText()
        val plainTextBytes = plainText.toByteArray(charset("UTF-8"))

        val buffer = ByteArray(plainTextBytes.size + privateKey.toByteArray(charset("UTF-8")).size)
        for(i in plainTextBytes.indices){
            buffer[i] = plainTextBytes[i]
        }

        val keyBytes = privateKey.toByteArray(charset("UTF-8"))

        for(i in keyBytes.indices){
            buffer[plainTextBytes.size + i] = keyBytes[i]
        }

        val digest = MessageDigest.getInstance("SHA-256")
        val output = digest.digest(buffer)
        // trim drops the trailing newline that Base64.DEFAULT adds.
        Base64.encodeToString(output, Base64.DEFAULT).trim()
    } catch (ex: Exception){
        ""
    }
}

fun Boolean.stringValue(): String{
    return if (this) "True" else "False"
}
