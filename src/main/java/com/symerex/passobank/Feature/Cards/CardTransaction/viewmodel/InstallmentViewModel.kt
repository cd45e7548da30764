package com.symerex.passobank.Feature.Cards.CardTransaction.viewmodel

import com.symerex.passobank.Feature.Core.Base.BaseViewModel

/** The installment dialog's view model; the dialog's host makes the installment calls. */
class InstallmentViewModel : BaseViewModel()
