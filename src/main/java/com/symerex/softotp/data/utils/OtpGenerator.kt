/*
 * Produces six-digit time-based one-time passwords using HMAC-SHA1 with a 40-second time step,
 * either from a given key or from a hash of values kept in SoftOtpPreferences.
 */
package com.symerex.softotp.data.utils

import com.symerex.networking.common.utils.extensions.sha256
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets

class OtpGenerator {
    companion object {
        /**
         * A null key is treated as empty; the key's UTF-8 bytes serve directly as the HMAC secret,
         * and the code is computed for the current time.
         */
        public fun generate(key: String?) = TimeBasedOneTimePasswordGenerator(
            (key ?: "").toByteArray(Charsets.UTF_8),
            TimeBasedOneTimePasswordConfig(
                timeStep = 40,
                timeStepUnit = TimeUnit.SECONDS,
                codeDigits = 6,
                hmacAlgorithm = HmacAlgorithm.SHA1
            )
        ).generate()

        /**
         * Concatenates privateKey and challenge, reading each null as empty, then passes the
         * sha256 string of that to generate as the key.
         */
        public fun generateHashed() = generate(
            "${SoftOtpPreferences.privateKey ?: ""}${SoftOtpPreferences.challenge ?: ""}".sha256()
        )
    }
}
