package com.symerex.passobank.Feature.Qr.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.symerex.passobank.Feature.Core.Model.State

/**
 * The QR payment's calls (EFT purposes, spot credit option, payment), published as [state]; the
 * calls come with the QR screens (W12).
 */
class QrApproveTransactionViewModel(private val owner: LifecycleOwner) {
    val state = MutableLiveData<State>()
}
