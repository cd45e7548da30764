/*
 * Turns a URL key and a body into POST MetaData and hands it to a DataProvider. The provider
 * defaults to SoftOtpDataProvider but can be replaced through the constructor.
 */
package com.symerex.softotp.domain.repositories

import com.symerex.common.data.models.MetaData
import com.symerex.common.data.providers.DataProvider
import com.symerex.common.data.utils.NetworkingCallBack
import com.symerex.softotp.domain.providers.SoftOtpDataProvider

class SoftOtpNetworkingRepository(
        override val dataProvider: DataProvider = SoftOtpDataProvider()
) : ISoftOtpRepository {

    override fun request(urlKey: String, body: String, callBack: NetworkingCallBack<String>) {
        val metaData = MetaData()
        metaData.method = MetaData.Method.POST
        metaData.url = urlKey
        metaData.body = body
        // The callback is passed on unchanged, so results arrive exactly as the provider routes
        // them.
        dataProvider.execute(metaData, callBack)
    }
}
