/*
 * Gets one call's result: the parsed response or the Error instead.
 */
package com.symerex.common.data.utils

import com.symerex.common.data.models.Error

interface NetworkingCallBack<T> {
    fun onResponse(response: T)
    fun onError(error: Error)
}
