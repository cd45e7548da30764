/*
 * Checks at runtime that the FCM and HMS companion modules meet a minimum version. It reads each
 * module's version string from its BuildConfig by reflection and parses it into major.minor.patch,
 * then checks separately whether the provider class is on the classpath. Parse and reflection
 * errors set a shared flag, and that flag suppresses the whole incompatibility report. In debug
 * builds of the host app an incompatibility throws so it fails fast; in other builds it is only
 * logged.
 */
package com.obsalio

internal object NMVersionChecker {
    /**
     * Nothing shown ever resets this flag, so once it is set, every later checkCompatibility call
     * stays silent.
     */
    private var somethingWentWrong = false
    private class SDKVersion(
        private val major: Int,
        private val minor: Int,
        private val patch: Int
    ) {
        companion object {
            fun fromString(version: String): SDKVersion? {
                val parts = version.split(".")
                if (parts.size < 3) {
                    somethingWentWrong = true
                    return null
                }
                val major = parts[0].toIntOrNull()
                val minor = parts[1].toIntOrNull()
                val patch = parts[2].toIntOrNull()
                if (major == null || minor == null || patch == null) {
                    somethingWentWrong = true
                    return null
                }
                return SDKVersion(major, minor, patch)
            }
        }

        /**
         * Lexicographic comparison against the required minimum: 4.7.0 vs 4.6.1 is true via minor,
         * 4.6.0 vs 4.6.1 is false, and an equal version passes.
         */
        fun isAtLeast(other: SDKVersion): Boolean {
            return major > other.major ||
                    (major == other.major && minor > other.minor) ||
                    (major == other.major && minor == other.minor && patch >= other.patch)
        }

        override fun toString(): String = "$major.$minor.$patch"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SDKVersion) return false
            return major == other.major && minor == other.minor && patch == other.patch
        }

        override fun hashCode(): Int {
            var result = major
            result = 31 * result + minor
            result = 31 * result + patch
            return result
        }
    }

    private class ExpectedVersions {
        private val fcm = SDKVersion(4, 6, 1)
        private val hms = SDKVersion(4, 6, 1)

        fun fcmVersion(): SDKVersion = fcm
        fun hmsVersion(): SDKVersion = hms
    }

    /**
     * A missing class or field yields null without setting the flag. A field whose value is not a
     * String also yields null silently.
     */
    private fun getVersionFromBuildConfig(className: String): SDKVersion? {
        return try {
            val clazz = Class.forName(className)
            val field = clazz.getDeclaredField("obsalioSdkVersion")
            val value = field.get(null) as? String
            value?.let { SDKVersion.fromString(it) }
        } catch (_: ClassNotFoundException) {
            null
        } catch (_: NoSuchFieldException) {
            null
        }catch (_: Throwable) {
            // If any other error occurs, it's unexpected
            somethingWentWrong = true
            null
        }
    }

    /**
     * A helper to check if the app is in debug mode.
     */
    private fun isDebugMode(): Boolean {
        return try {
            // Reads the host app's generated BuildConfig by package name. Any failure counts as a
            // non-debug build, so the crash is skipped.
            val buildConfigClass =
                Class.forName("${NMMainModule.context.packageName}.BuildConfig")
            buildConfigClass.getField("DEBUG").getBoolean(null)
        } catch (_: Throwable) {
            false
        }
    }

    private fun isLibraryPresent(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (_: ClassNotFoundException) {
            false
        }catch (_: Throwable) {
            // Unexpected error during check
            somethingWentWrong = true
            false
        }
    }

    fun checkCompatibility() {
        val expected = ExpectedVersions()

        val fcmVersion = getVersionFromBuildConfig("com.obsalio.nmfcm.BuildConfig")
        val hmsVersion = getVersionFromBuildConfig("com.obsalio.nmhms.BuildConfig")

        val fcmPresent = isLibraryPresent("com.obsalio.nmfcm.NMFCMProvider")
        val hmsPresent = isLibraryPresent("com.obsalio.nmhms.NMHMSProvider")

        if (fcmPresent) {
            fcmVersion?.let {
                NMSDKModule.logger.i("Detected nmfcm SDK version: $it")
            }
        } else {
            NMSDKModule.logger.i("nmfcm library not present")
        }

        if (hmsPresent) {
            hmsVersion?.let {
                NMSDKModule.logger.i("Detected nmhms SDK version: $it")
            }
        } else {
            NMSDKModule.logger.i("nmhms library not present")
        }

        // A version that cannot be read counts as compatible here; the lines below turn that into
        // incompatible only when the provider class is present.
        var fcmCompatible = fcmVersion?.isAtLeast(expected.fcmVersion()) ?: true
        var hmsCompatible = hmsVersion?.isAtLeast(expected.hmsVersion()) ?: true

        // If a library is present but we cannot find its version, that's an error
        if (fcmPresent && fcmVersion == null) {
            fcmCompatible = false
        }
        if (hmsPresent && hmsVersion == null) {
            hmsCompatible = false
        }

        // Example: nmfcm present at 4.5.9 gives fcmCompatible false, and the log says "expected >=
        // 4.6.1". A BuildConfig with a low version but no provider class still prints the header
        // line, but no per-module line.
        if ((!fcmCompatible || !hmsCompatible) && !somethingWentWrong) {
            NMSDKModule.logger.e("!!! Incompatible SDK versions detected !!!")
            if (fcmPresent && !fcmCompatible) {
                NMSDKModule.logger.e("nmfcm: expected >= ${expected.fcmVersion()}")
            }
            if (hmsPresent && !hmsCompatible) {
                NMSDKModule.logger.e("nmhms: expected >= ${expected.hmsVersion()}")
            }

            if (isDebugMode()) {
                throw IllegalStateException(
                    """DEBUG CRASH.
                    |Incompatible Obsalio SDK versions detected. Please use compatible versions to prevent crashes on release builds.
                    |Check logs for details.
                    """.trimMargin()
                )
            }
        }
    }
}
