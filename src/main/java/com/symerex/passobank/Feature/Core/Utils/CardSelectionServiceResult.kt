package com.symerex.passobank.Feature.Core.Utils

import android.os.Bundle
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.ListWrapper
import com.symerex.passobank.Feature.Core.interfaces.IServiceResult
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.R

/**
 * The cards of a card-bound action: with one card its screen opens at once, with several (or any
 * for the renewal, whose rules the picker keeps) the card picker opens first.
 */
class CardSelectionServiceResult(
    private val navigationManager: NavigationManager,
    private val actionType: ActionType,
    private val bundle: Bundle
) : IServiceResult<List<Card>> {

    override fun onSuccess(response: List<Card>) {
        navigationManager.hideProgress()
        when {
            response.isEmpty() -> navigationManager.showErrorAndCloseActivity("Bu işlem için uygun kartınız bulunmamaktadır.")
            response.size == 1 && actionType != ActionType.RenewCardTerm -> navigationManager.getFragmentIdAndBundleForAction(response[0], actionType, false, bundle)?.let {
                navigationManager.startPassoContainerActivity(it.first, it.second)
            }
            else -> {
                bundle.putSerializable("cardList", ListWrapper(response))
                navigationManager.startPassoContainerActivity(R.id.cardSelectionFragment, bundle)
            }
        }
    }

    override fun onError(error: ApiError) {
        navigationManager.hideProgress()
        navigationManager.showErrorAndCloseActivity(error.error.errorMessage)
    }
}
