package com.obsalio

import android.os.Bundle
import com.google.gson.Gson

/** The SDK's Gson instances: for network bodies and payloads, for stored data, for the push check. */
object GsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun gson(): Gson = gson

    @JvmStatic
    fun b(): Gson = gson

    @JvmStatic
    fun c(): Gson = gson
}

/** Reads the push object out of a push bundle. */
object h {
    @JvmStatic
    fun a(bundle: Bundle?): ObsalioPushObject? = PushObjectParser.parse(bundle)
}
