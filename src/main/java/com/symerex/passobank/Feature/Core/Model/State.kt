package com.symerex.passobank.Feature.Core.Model

import com.symerex.passobank.Network.Client.Models.Errors.ApiError

/** The state of a view model's call, observed by its screen. */
sealed class State {
    open val data: Any? = null
    open val error: ApiError? = null

    object Loading : State()
    class Success<T>(override val data: T?) : State()
    class Error(override val error: ApiError?) : State()
}
