/*
 * Intercepts each call, sends it through a fresh RequestHandler, and passes the reply to
 * checkResponse, which either returns it unchanged or rewrites it as an ApiError. For other
 * statuses, the parsed error action decides whether to refresh credentials and resend or to notify
 * the app delegate. The ResponseErrorHandler is created only after the first proceed, so it sees
 * the request that was actually sent.
 */
package com.symerex.passobank.Network.Client.authenticator

import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.PassoBank
import okhttp3.Interceptor
import okhttp3.Response

class RetrofitAuthenticator : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response? = chain.let {
        val requestHandler = RequestHandler(it)
        val response = requestHandler.proceed()
        val errorHandler = ResponseErrorHandler(requestHandler)
        checkResponse(response, errorHandler)
    }

    /**
     * Only 200 passes through; every other status has its body replaced with an ApiError JSON.
     * [retried] holds the actions already retried for this request.
     */
    private fun checkResponse(response: Response, responseErrorHandler: ResponseErrorHandler, retried: Set<ErrorAction> = emptySet()): Response? {
        return if (response.code() != 200)
            // 503 and 504, like 404 below, skip parsing the body and get the default message,
            // action UnExpected and the HTTP status as code.
            if (response.code() == 503 || response.code() == 504)
                responseErrorHandler.onError(response)
            else if (response.code() == 422) {
                // A 422 body is read as a list of errors whose messages are joined into one.
                val (mediaType, errorList) = responseErrorHandler.getErrorList(response)
                responseErrorHandler.onErrors(
                    response,
                    contentType = mediaType,
                    errorCode = response.code().toString(),
                    errorMessage = errorList
                )
            } else
                if(response.code() == 404)
                    responseErrorHandler.onError(response)
                else {
                    val errorObject = responseErrorHandler.getErrorObject(response)
                    // An action already in retried becomes null and falls to else, which passes no
                    // action, so a second Token error comes back as UnExpected. A Register retry
                    // that then hits Token can still retry Token once, for at most three sends.
                    when (errorObject.first?.takeUnless { it in retried }) {
                        // Register and Token retry once each and feed the new response back through
                        // the same checks; the same action again is returned as an error.
                        ErrorAction.Register ->
                            return checkResponse(responseErrorHandler.onRegisterError(), responseErrorHandler, retried + ErrorAction.Register)
                        ErrorAction.Token ->
                            return checkResponse(responseErrorHandler.onTokenError(), responseErrorHandler, retried + ErrorAction.Token)
                        // Login and Otp notify the app delegate and keep the server's action, code
                        // and message in the body.
                        ErrorAction.Login -> {
                            PassoBank.getInstance().passobankLocalDelegate?.onAuthenticationFailure(ErrorAction.Login)
                            return responseErrorHandler.onError(response, errorObject.second,
                                errorCode = errorObject.third?.error?.errorCode,
                                errorMessage = errorObject.third?.error?.errorMessage, errorAction = errorObject.first)
                        }
                        ErrorAction.Otp -> {
                            PassoBank.getInstance().passobankLocalDelegate?.onAuthenticationFailure(ErrorAction.Otp)
                            return responseErrorHandler.onError(response, errorObject.second,
                                errorCode = errorObject.third?.error?.errorCode,
                                errorMessage = errorObject.third?.error?.errorMessage, errorAction = errorObject.first)
                        }
                        else -> responseErrorHandler.onError(response, errorObject.second,
                            errorCode = errorObject.third?.error?.errorCode,
                            errorMessage = errorObject.third?.error?.errorMessage)
                    }
                }
        else
            response
    }
}
