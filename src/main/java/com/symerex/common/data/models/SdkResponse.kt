package com.symerex.common.data.models

/** The result of an SDK call: a response, or the error that stopped it. */
class SdkResponse<T>(val response: T?, val error: Error?)
