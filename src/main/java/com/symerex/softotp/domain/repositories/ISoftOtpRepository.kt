/*
 * Declares the one call the soft OTP repository offers: post a body to a URL key.
 */
package com.symerex.softotp.domain.repositories

import com.symerex.common.data.repositories.Repository
import com.symerex.common.data.utils.NetworkingCallBack

interface ISoftOtpRepository : Repository {

    fun request(urlKey: String, body: String, callBack: NetworkingCallBack<String>)

}
