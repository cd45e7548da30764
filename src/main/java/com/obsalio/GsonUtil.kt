package com.obsalio

import android.os.Bundle
import com.google.gson.Gson

/** The SDK's Gson instances: for network bodies and payloads, for stored data, for the push check. */
object GsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun gson(): Gson = gson

    @JvmStatic
    fun gsonForStorage(): Gson = gson

    @JvmStatic
    fun gsonForPushCheck(): Gson = gson
}

/** Reads the push object out of a push bundle. */
object PushBundleReader {
    @JvmStatic
    fun pushObject(bundle: Bundle?): ObsalioPushObject? = PushObjectParser.parse(bundle)
}
