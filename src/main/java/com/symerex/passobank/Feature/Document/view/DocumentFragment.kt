/*
 * Shows a document in a WebView. On creation it asks DocumentViewModel for a token and observes
 * that view model's state. It shows progress while loading, a dialog with the error message on
 * failure, and on success loads the URL carried by a GetTokenResponse into the WebView. The
 * request starts in onCreate, before the view exists. The WebView is found and configured later,
 * in initViewsOnViewCreated.
 */
package com.symerex.passobank.Feature.Document.view

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Document.model.DocumentModel
import com.symerex.passobank.Feature.Document.viewmodel.DocumentViewModel
import com.symerex.passobank.R
import com.symerex.passobank.UI.utils.DialogUtils

class DocumentFragment: BaseFragment() {
    /**
     * Nullable because it is only assigned once the view has been created.
     */
    var documentwebview:WebView? = null

    private lateinit var viewModel:DocumentViewModel

    override fun getLayoutResource(): Int {
        return R.layout.fragment_document
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(DocumentViewModel::class.java)
        viewModel.getToken()
        observeViewModel()
    }

    override fun initViewsOnViewCreated(view: View) {
        documentwebview = view.findViewById(R.id.documentWebView)
        documentwebview?.settings?.javaScriptEnabled = true
        documentwebview!!.webViewClient = WebViewClient()
        documentwebview?.goBack()
        documentwebview?.settings?.setSupportZoom(true)
    }

    private fun observeViewModel(){
        // Observed with the fragment as lifecycle owner, so changes are delivered only while it is
        // started, which is after initViewsOnViewCreated has run.
        viewModel.state.observe(this, object : Observer<State>{
            override fun onChanged(state: State?) {
                state?.let {
                    if(state is State.Loading){
                        showProgress()
                    } else if (state is State.Success<*>){
                        renderModel(state.data!!)
                    } else if (state is State.Error){
                        hideProgress()
                        DialogUtils.showDialog(context,state.error?.error?.errorMessage) {

                        }
                    }
                }
            }

        })
    }

    private fun renderModel(model:Any){
        // Success data of any other type is ignored, and the progress indicator stays shown.
        when(model){
            is DocumentModel.GetTokenResponse->{
                documentwebview?.loadUrl(model.url)
                hideProgress()
            }
        }
    }
}
