/*
 * Decides whether the device looks rooted, but only on builds that do not match emulator
 * signatures. isDeviceRooted is the only entry point: it runs isEmulator first and, when that is
 * false, tries in order the root-path existence check, the test-keys build tag and a which su
 * lookup, stopping at the first hit. The root paths come from the native library through
 * NativeKeyProvider. Every check catches its own exceptions and reports false, so a failure
 * anywhere counts as not rooted.
 */
package com.mirovia.turkiye.cryptology

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object RDetection{
    fun isDeviceRooted(): Boolean {
        return try {
            if (!isEmulator()) {
                // Cheap file and tag checks come before spawning a process, so the process runs
                // only when both earlier checks return false.
                checkForRootFiles() || checkTestKeys() || checkForSuCommand()
            } else false
        } catch (e: Exception) {
            false
        }
    }


    // if return true, device is rooted
    private fun checkForSuCommand(): Boolean {
        var rooted = false
        var process: Process? = null
        try {
            // If the which binary is missing, exec throws, the empty catch ignores it and the
            // result stays false.
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val line = reader.readLine()
            // Any non-empty first output line, such as a path to su, counts as rooted.
            rooted = !(line == null || line.isEmpty())
        } catch (ex: Exception) {
        } finally {
            // Destroying the process in finally releases it whether or not the read succeeded.
            process?.destroy()
        }

        return rooted
    }

    // if return true, device is rooted
    private fun checkTestKeys(): Boolean {
        return try {
            val tags = Build.TAGS
            tags != null && tags.contains("test-keys")
        } catch (e: Exception) {
            false
        }
    }

    // if return true, device is rooted
    private fun checkForRootFiles(): Boolean {
        return try {
            val nativeLib = NativeKeyProvider()
            // Creating the provider triggers the library load on first use; the first existing
            // path returns true at once.
            val paths = nativeLib.getRPaths()
            for (path in paths) {
                val file = File(path)
                if (file.exists()) {
                    return true
                }
            }
            false
        } catch (e: Throwable) {
            false
        }
    }

    // Detects common emulator builds from the build properties
    private fun isEmulator(): Boolean {
        return try {
            val fingerprint: String = Build.FINGERPRINT
            if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("google_sdk") || fingerprint.contains(
                    "Genymotion"
                ) || fingerprint.contains("vbox86")
            ) {
                return true
            }
            val manufacturer = Build.MANUFACTURER
            if (manufacturer.contains("Genymotion") || manufacturer.contains("Google")) return true
            if (Build.PRODUCT != null) {
                when (Build.PRODUCT) {
                    "google_sdk", "sdk_gphone_x86", "vbox86p" -> return true
                }
            }
            if (Build.BRAND == "generic") {
                return true
            }
            val hardware = Build.HARDWARE
            if ("goldfish" == hardware || "vbox86" == hardware) {
                return true
            }
            false
        } catch (e: Exception) {
            false
        }
    }
}
