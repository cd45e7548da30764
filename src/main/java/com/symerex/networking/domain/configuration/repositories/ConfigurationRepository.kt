/*
 * Sends a configuration request as a JSON POST to the configuration URL. The reply comes back to
 * the caller's callback as raw text, through a data provider that callers can replace.
 */
package com.symerex.networking.domain.configuration.repositories

import com.symerex.common.data.models.MetaData
import com.symerex.common.data.providers.DataProvider
import com.symerex.common.data.utils.NetworkingCallBack
import com.symerex.common.data.utils.toJsonString
import com.symerex.networking.common.config.NetworkingValues
import com.symerex.networking.data.models.requests.ConfigurationRequest
import com.symerex.networking.domain.retrofit.RetrofitDataProvider

/**
 * RetrofitDataProvider is used unless a caller passes another DataProvider.
 */
class ConfigurationRepository(override val dataProvider: DataProvider = RetrofitDataProvider()) : IConfigurationRepository {
    override fun getConfiguration(parameter: ConfigurationRequest, callback: NetworkingCallBack<String>) {
        val data = MetaData()
        data.method = MetaData.Method.POST
        // The request object is serialized to JSON text and sent as the POST body.
        data.body = parameter.toJsonString()
        data.url = NetworkingValues.CONFIGURATION_URL
        dataProvider.execute(data, callback)
    }
}
