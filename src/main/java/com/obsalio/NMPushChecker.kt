/*
 * Decides whether an arbitrary push message object carries this SDK's payload key. It first asks
 * the object itself through reflective getData or getDataOfMap calls, and trusts that answer
 * whenever either returns a map. Otherwise the object is serialized with Gson and parsed back into
 * a generic map. The key is then looked for either anywhere in the nested map (FCM shape) or
 * inside a JSON string stored under "data" (HMS shape). When serialization or parsing fails, the
 * answer comes from the provider component, or false if there is none.
 */
package com.obsalio

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object NMPushChecker {
    @JvmStatic
    fun containsObsalioPush(push: Any): Boolean {
        val gson = GsonUtil.gsonForPushCheck()
        val json = try {
            gson.toJson(push)
        } catch (e: Throwable) {
            null
        }

        val checkFromGetData = isObsalioPush(push)
        if (checkFromGetData != null) {
            return checkFromGetData
        }

        if (json == null) {
            return Obsalio.nmProviderComponent?.isObsalioRemoteMsg(push) ?: false
        }

        return try {
            val type = object : TypeToken<Map<String, Any?>>() {}.type
            val map = gson.fromJson<Map<String, Any?>>(json, type)
            // Any exception from either check, including a "data" string that is absent or not
            // JSON, lands in the catch below and falls back to the provider check.
            isFcmPush(map) || isHmsPush(map, gson, type)
        } catch (e: Throwable) {
            NMSDKModule.logger.e(e,"Obsalio push check via serialization failed")
            Obsalio.nmProviderComponent?.isObsalioRemoteMsg(push) ?: false
        }
    }

    /**
     * Depth-first search that returns the first non-null match; maps at depths 0 to 5 are
     * searched. A key present with a null value returns null at once without searching that map's
     * children, though the parent keeps scanning its siblings.
     */
    private fun getValueByAnyMatchingKey(map: Map<String, Any?>?, key: String, currentDepth: Int): Any? {
        if (map == null || currentDepth > 5) {
            return null
        }

        if (map.containsKey(key)) {
            return map[key]
        }

        for ((_, value) in map) {
            if (value is Map<*, *>) {
                val result = getValueByAnyMatchingKey(value as Map<String, Any?>, key, currentDepth + 1)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }

    private fun isFcmPush(
        map: Map<String, Any?>?
    ): Boolean {
        return getValueByAnyMatchingKey(map, PushManager.KEY_PUSH_DATA, 0) != null
    }

    private fun isHmsPush(
        map: Map<String, Any?>?,
        gson: Gson,
        type: Type,
    ): Boolean {
        // HMS messages carry their payload as a JSON string, so it is parsed a second time with
        // the same map type.
        val dataString = (getValueByAnyMatchingKey(map, "data", 0) as? String)


        val dataMap = gson.fromJson<Map<String, Any?>>(dataString, type)

        return dataMap.containsKey(PushManager.KEY_PUSH_DATA)
    }

    /**
     * Returns null, meaning "undecided", when neither accessor exists, throws, or returns a
     * non-map, so the caller moves on to serialization.
     */
    private fun isObsalioPush(push: Any): Boolean? {
        try {
            val data = push.javaClass.getMethod("getData").invoke(push) as? Map<String, Any>
            if (data != null) {
                return data.containsKey(PushManager.KEY_PUSH_DATA)
            }
        } catch (e: Throwable) {

        }
        try {
            val dataOfMap = push.javaClass.getMethod("getDataOfMap").invoke(push) as? Map<String, Any>
            if (dataOfMap != null) {
                return dataOfMap.containsKey(PushManager.KEY_PUSH_DATA)
            }
        } catch (e: Throwable) {

        }
        return null
    }
}
