/*
 * Requests a token through DocumentApi and reports progress through the BaseViewModel states:
 * loading before the call, then success with the response or error once the callback returns.
 */
package com.symerex.passobank.Feature.Document.viewmodel

import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Document.api.DocumentApi
import com.symerex.passobank.Feature.Document.model.DocumentModel
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError

class DocumentViewModel : BaseViewModel() {
    private val service = ApiClient.getInstance().createService(DocumentApi::class.java)

    fun getToken(){

        setLoadingState()

        service.getToken().enqueue(object : ApiCallBack<DocumentModel.GetTokenResponse>() {
            override fun onSuccess(data: DocumentModel.GetTokenResponse?) {
               // A success callback that carries no body still counts as an error, and it is
               // reported without an ApiError.
               if(data == null) setErrorState() else setSuccessState(data)
            }
            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }
}
