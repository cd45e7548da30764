/*
 * Loads native-lib on first use of the class and exposes native functions returning two strings
 * and a path array.
 */
package com.mirovia.turkiye.cryptology

class NativeKeyProvider {

    companion object {
        init {
            System.loadLibrary("native-lib")
        }
    }

    external fun getPubKey(): String

    external fun getPriKey(): String

    external fun getRPaths(): Array<String>
}
