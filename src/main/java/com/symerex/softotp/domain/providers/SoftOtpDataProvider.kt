/*
 * Sends a POST through the shared networking client and passes the text reply to either the error
 * or the response callback.
 */
package com.symerex.softotp.domain.providers

import com.symerex.common.CommonManager
import com.symerex.common.data.models.Error
import com.symerex.common.data.models.MetaData
import com.symerex.common.data.providers.DataProvider
import com.symerex.common.data.utils.GsonProvider
import com.symerex.common.data.utils.NetworkingCallBack
import java.util.Locale

class SoftOtpDataProvider : DataProvider {

    override fun execute(metaData: MetaData, callBack: NetworkingCallBack<String>) {
        // With the safe call, a null networking client means no request is sent and no callback
        // fires.
        CommonManager.networking?.postData(metaData.url, metaData.body, callback = {
            try {
                // The check ignores letter case, so a body containing "ErrorCode" or "ERRORCODE"
                // goes to onError, and any other body goes to onResponse unchanged.
                if (it.toLowerCase(Locale.ENGLISH).contains("errorcode")) {
                    val error = GsonProvider.gson.fromJson(it, Error::class.java)
                    callBack.onError(error)
                } else {
                    callBack.onResponse(it)
                }
            } catch (e: Exception) {
                callBack.onResponse(it)
            }
        })
    }

}
