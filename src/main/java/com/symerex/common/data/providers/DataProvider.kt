package com.symerex.common.data.providers

import com.symerex.common.data.models.MetaData
import com.symerex.common.data.utils.NetworkingCallBack

/** Carries out a request and reports the raw answer or an error. */
interface DataProvider {
    fun execute(metaData: MetaData, callBack: NetworkingCallBack<String>)
}
