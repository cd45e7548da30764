/*
 * Contract for fetching configuration, with the reply given as a String through a callback.
 */
package com.symerex.networking.domain.configuration.repositories

import com.symerex.common.data.repositories.Repository
import com.symerex.common.data.utils.NetworkingCallBack
import com.symerex.networking.data.models.requests.ConfigurationRequest

interface IConfigurationRepository : Repository {

    /**
     * Results arrive through the callback instead of a return value.
     */
    fun getConfiguration(parameter: ConfigurationRequest, callback: NetworkingCallBack<String>)
}
