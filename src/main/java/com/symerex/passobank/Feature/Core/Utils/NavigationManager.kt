/*
 * Routes ActionType values to screens in one of two ways. navigateToActivity starts
 * PassoContainerActivity with a start-destination id and extras, while navigateToFragment moves
 * inside the current graph through the view's NavController. getFragmentIdAndBundleForAction maps
 * an action to a destination or action id plus its extras, adding the selected card or the
 * application data. Some actions first show a dialog or call a service (card list, credit
 * application), and the callbacks of those start the container activity. The context is used,
 * where it implements them, as StartListener and BaseActivityOperations; closeTransparentActivity
 * tells the listener once and then drops it.
 */
package com.symerex.passobank.Feature.Core.Utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.symerex.passobank.R
import com.symerex.passobank.Feature.Cards.CardList.viewmodel.PassoBankViewModelWithoutLifeCycleOwner
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.ApplicationType
import com.symerex.passobank.Feature.Core.Enums.QrCodeType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.interfaces.BaseActivityOperations
import com.symerex.passobank.Feature.Core.interfaces.IServiceResult
import com.symerex.passobank.Feature.Credit.interfaces.CreditOptionListener
import com.symerex.passobank.Feature.Credit.view.CreditOptionDialog
import com.symerex.passobank.Feature.FormEngine.entities.BaseARM
import com.symerex.passobank.Feature.Qr.api.model.CreditPreApprovedApplicationResponse
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.UI.core.extensions.clearAmount
import com.symerex.passobank.UI.utils.DialogUtils
import com.google.gson.JsonObject

/**
 * view is read only by nextFragment; when it is null, in-graph navigation returns false.
 */
class NavigationManager(val context: Context, val view: View? = null) {
    /**
     * Shared extras bundle that navigateToActivity writes into and showEpinInformationDialog
     * reads, so entries from one navigateToActivity call remain for later calls on the same
     * manager.
     */
    val bundle = Bundle()
    private var startListener: StartListener? = null
    private var baseActivityOperations: BaseActivityOperations? = null

    init {
        // The as? casts leave a field null when the context lacks that interface, and the listener
        // and progress calls then do nothing.
        this.startListener = context as? StartListener
        this.baseActivityOperations = context as? BaseActivityOperations
    }

    /**
     * additionalData is merged first and the action key is written afterwards, so an action type
     * carried in additionalData is replaced by actionType.
     */
    fun navigateToActivity(actionType: ActionType, additionalData: Bundle? = null) {
        if (additionalData != null)
            bundle.putAll(additionalData)
        bundle.putSerializable("PASSOBANK_ACTION_TYPE_BUNDLE_KEY", actionType)

        println("PassobankLogger --> Navigate Action : ${actionType.actionType}")
        when (actionType) {
            ActionType.PassoligApplication -> {
                // getBoolean defaults to false, so only a stored true skips the offer dialog and
                // opens the PASSOLIG application form directly.
                if (bundle.containsKey("UNFINISHED_APPLICATION") && bundle.getBoolean("UNFINISHED_APPLICATION", false))
                    startPassoContainerActivity(
                        R.id.applicationFragment,
                        getExtrasApplication(ApplicationType.PASSOLIG,null, bundle)
                    )
                else showPassoligApplicationDialog(bundle)
            }

            // These actions need a card, so they go through openCardSelection, which loads the
            // card list before any navigation.
            ActionType.Visa,
            ActionType.CardTransaction,
            ActionType.CardInfo,
            ActionType.Topup,
            ActionType.SendMoneyWithQR,
            ActionType.ReceiveMoneyWithQR,
            ActionType.PrepaidToDebit,
            ActionType.RenewCardTerm,
            -> openCardSelection(bundle)

            ActionType.CardList -> startPassoContainerActivity(R.id.cardListFragment, bundle)
            // Actions with no target show a message whose dialog callback closes the transparent
            // activity.
            ActionType.Login -> showErrorAndCloseActivity("Login is undefined!")

            ActionType.Internal -> showErrorAndCloseActivity("Internal is undefined!")
            ActionType.External -> showErrorAndCloseActivity("External is undefined!")
            ActionType.WebView -> showErrorAndCloseActivity("WebView is undefined!")
            ActionType.CardApplication -> showErrorAndCloseActivity("CardApplication is undefined!")

            // internalCall false marks entry from outside the container; the credit service runs
            // before any screen opens.
            ActionType.Credit -> openCreditPage(internalCall = false, additionalData = bundle)
            ActionType.SpotCredit -> showCreditOptionDialog(internalCall = false, bundle)

            ActionType.KDH -> {
                startPassoContainerActivity(
                    R.id.applicationFragment, getExtrasApplication(ApplicationType.KDH,null, bundle)
                )
            }

            ActionType.CardStorage -> startPassoContainerActivity(R.id.savedCardsFragment, bundle)

            // Epin is reached only after the information dialog's callback runs.
            ActionType.Epin -> showEpinInformationDialog()

            ActionType.ASQCollect -> startPassoContainerActivity(
                R.id.asqCollectFragment, bundle
            )

            ActionType.ASQDemography -> startPassoContainerActivity(
                R.id.asqRemoveBlockFragment, bundle
            )

            ActionType.ASQConfirm -> startPassoContainerActivity(
                R.id.asqConfirmFragment, bundle
            )

            ActionType.SoftOtpDevices -> startPassoContainerActivity(
                R.id.softOtpDevicesFragment, bundle
            )
ActionType.PrivacyAndSecurity-> startPassoContainerActivity(
                R.id.privacyAndSecurityFragment, bundle
            )

            ActionType.Document-> startPassoContainerActivity(
                R.id.documentFragment, bundle
            )
            ActionType.LoginHistory-> startPassoContainerActivity(
                R.id.loginHistoryFragment, bundle
            )

            else -> {}
        }
    }

    /**
     * The first button starts the PASSOLIG application without a card; the second only closes the
     * transparent activity.
     */
    private fun showPassoligApplicationDialog(additionalData: Bundle? = null) {
        DialogUtils.showTwoButtonsDialog(context, "Passolig kartınız bulunmamaktadır. Hızlıca başvurmak ister misiniz?\n\nÜstelik bilet almak için kartın gelmesini beklemenize gerek yok, anında kartınızı kullanabileceksiniz.", "Evet", "Vazgeç", { dialog, _ ->
            dialog.dismiss()
            startPassoContainerActivity(
                R.id.applicationFragment,
                getExtrasApplication(ApplicationType.PASSOLIG,null, additionalData)
            )
        }, { dialog, _ ->
            dialog.dismiss()
            closeTransparentActivity()
        })
    }

    /**
     * The callback starts the Epin list with the shared bundle as it stands when the callback
     * runs, not when the dialog was shown.
     */
    internal fun showEpinInformationDialog() {
        DialogUtils.showDialog(context, "Aktif Bank olarak elektronik hizmet kanallarımızdan ödeme hizmeti sunduğumuz platformların yasa dışı bahis, kumar, porno vb. öğeleri içeren oyunlarının ödemesine aracılık edilmemektedir.") {
            startPassoContainerActivity(R.id.epinPaymentListFragment, bundle)
        }
    }

    /**
     * Returns true when a navigation was started, false when the action has no in-graph target,
     * needs a card that is null or the navigation failed.
     */
    fun navigateToFragment(card: Card?, navType: ActionType, additionalData: Bundle? = null): Boolean {
        // SpotCredit has no graph mapping: the option dialog starts the container activity on its
        // own, and true is returned before the user has picked anything.
        if (navType == ActionType.SpotCredit) {
            showCreditOptionDialog(internalCall = true)
            return true
        } else {
            // returnIdOfAction is true because nextFragment expects action ids here; a null pair
            // (unmapped action or missing card) falls through to false.
            getFragmentIdAndBundleForAction(card, navType, returnIdOfAction = true, additionalData)?.let {
                return nextFragment(it.first, it.second, null, false)
            }
        }
        return false
    }

    /**
     * returnIdOfAction picks a navigation action id, used from the current screen, or a plain
     * destination id, used as a start destination. Card-based actions give null when card is null,
     * and unmapped actions give null. For Credit, SoftOtpDevices, PrivacyAndSecurity, the ASQ
     * cases and LoginHistory the bundle is null, so additionalData does not reach those screens.
     */
    fun getFragmentIdAndBundleForAction(
        card: Card?, navType: ActionType, returnIdOfAction: Boolean = false, additionalData: Bundle? = null,
    ): Pair<Int, Bundle?>? {
        return when (navType) {
            ActionType.Topup, ActionType.Visa -> if (card != null) {
                val newBundle = getBundleWithCard(card, additionalData)
                // Topup and Visa share one destination, and the stored action type is what lets
                // that screen tell them apart.
                newBundle.putSerializable("PASSOBANK_ACTION_TYPE_BUNDLE_KEY", navType)
                Pair(if (returnIdOfAction) R.id.action_to_topupFragment else R.id.topupFragment, newBundle)
            } else null

            ActionType.CardStorage -> Pair(
                if (returnIdOfAction) R.id.action_to_savedCardsFragment else R.id.savedCardsFragment, additionalData
            )

            ActionType.CardTransaction -> if (card != null) Pair(
                if (returnIdOfAction) R.id.action_to_cardTransactionsFragment else R.id.cardTransactionsFragment, getBundleWithCard(card, additionalData)
            ) else null


            ActionType.CardInfo -> if (card != null) Pair(
                if (returnIdOfAction) R.id.action_to_cardInfoFragment else R.id.cardInfoFragment, getBundleWithCard(card, additionalData)
            ) else null

            ActionType.Epin -> if (card != null) Pair(
                if (returnIdOfAction) R.id.action_to_epinPaymentListFragment else R.id.epinPaymentListFragment, getBundleWithCard(card, additionalData)
            ) else null

            ActionType.SendMoneyWithQR -> if (card != null) {
                // With the stored flag true the scan screen opens directly; otherwise the start
                // screen opens with initType set to the scan mode. The !! requires
                // SharedPrefHelper to have an instance.
                if (SharedPrefHelper.getInstance()!!.getBoolean("QROdeGonder")) Pair(
                    if (returnIdOfAction) R.id.action_to_qr_send_money else R.id.qrCodeScanFragment, getBundleWithCard(card, additionalData)
                )
                else {
                    val bundle = getBundleWithCard(card, additionalData)
                    // initType holds the enum ordinal, so reordering QrCodeType changes the number
                    // the start screen reads.
                    bundle.putInt("initType", QrCodeType.QR_CODE_SCAN.ordinal)
                    Pair(
                        if (returnIdOfAction) R.id.action_to_qr_start else R.id.qrStartFragment, bundle
                    )
                }
            } else null

            // Same shape as SendMoneyWithQR, keyed by a different flag and using the get mode.
            ActionType.ReceiveMoneyWithQR -> if (card != null) {
                if (SharedPrefHelper.getInstance()!!.getBoolean("QROdemeAl")) Pair(
                    if (returnIdOfAction) R.id.action_to_qr_get_money else R.id.qrGetMoneyFragment, getBundleWithCard(card, additionalData)
                )
                else {
                    val bundle = getBundleWithCard(card, additionalData)
                    bundle.putInt("initType", QrCodeType.QR_CODE_GET.ordinal)
                    Pair(
                        if (returnIdOfAction) R.id.action_to_qr_start else R.id.qrStartFragment, bundle
                    )
                }
            } else null
            ActionType.Credit -> Pair(
                if (returnIdOfAction) R.id.action_to_credit else R.id.creditAmountAndInstallmentsFragment, null
            )
            // All application actions share applicationFragment; APPLICATION_TYPE in the extras
            // picks the flow, and card and application numbers are added only when card is not
            // null.
            ActionType.PassoligApplication -> Pair(
                if (returnIdOfAction) R.id.action_to_applicationFragment else R.id.applicationFragment,
                getExtrasApplication(ApplicationType.PASSOLIG, card, additionalData)
            )
            ActionType.PrepaidToDebit -> Pair(
                if (returnIdOfAction) R.id.action_to_applicationFragment else R.id.applicationFragment,
                getExtrasApplication(ApplicationType.PREPAID_TO_DEBIT, card, additionalData)
            )
            ActionType.KDH -> Pair(
                if (returnIdOfAction) R.id.action_to_applicationFragment else R.id.applicationFragment,
                getExtrasApplication(ApplicationType.KDH, card, additionalData)
            )
            ActionType.RenewCardTerm -> Pair(
                if (returnIdOfAction) R.id.action_to_applicationFragment else R.id.applicationFragment,
                getExtrasApplication(ApplicationType.RENEW_CARD_TERM, card, additionalData)
            )
            ActionType.SoftOtpDevices -> Pair(
                if (returnIdOfAction) R.id.action_to_softOtpDevicesFragment else R.id.softOtpDevicesFragment, null
            )
ActionType.PrivacyAndSecurity -> Pair(
                if (returnIdOfAction) R.id.action_to_privacyAndSecurityFragment else R.id.privacyAndSecurityFragment, null
            )

            ActionType.ASQCollect -> Pair(
                if (returnIdOfAction) R.id.action_to_asqCollectFragment else R.id.asqCollectFragment, null
            )

            ActionType.ASQConfirm -> Pair(
                if (returnIdOfAction) R.id.action_to_asqConfirmFragment else R.id.asqConfirmFragment, null
            )

            ActionType.ASQDemography -> Pair(
                if (returnIdOfAction) R.id.action_to_asqRemoveBlockFragment else R.id. asqRemoveBlockFragment, null
            )

            ActionType.LoginHistory -> Pair(
                if (returnIdOfAction) R.id.action_to_loginHistoryFragment else R.id.loginHistoryFragment, null
            )

            else -> {
                null
            }
        }
    }

    /**
     * Options come from CreditOptionDialog; each callback ends either in a container start or in
     * closeTransparentActivity.
     */
    private fun showCreditOptionDialog(internalCall: Boolean = false, additionalData: Bundle? = null) {
        val creditOptionDialog = CreditOptionDialog(context)
        creditOptionDialog.setOptionListener(object : CreditOptionListener {
            override fun onSpotCreditSelected(spotCredit: CreditPreApprovedApplicationResponse) {
                // The offer's amount is passed through clearAmount, and the period is fixed at
                // "1".
                val bundle = getExtrasForCreditApplication(spotCredit.creditAmount.clearAmount(), spotCredit.campaignCode, "1")
                bundle.putBoolean("IS_INTERNAL_CALL", internalCall)
                // additionalData is merged after IS_INTERNAL_CALL, so a same-named key in it wins.
                if (additionalData != null)
                    bundle.putAll(additionalData)

                startPassoContainerActivity(R.id.applicationFragment, bundle)
            }

            override fun onMoreCreditSelected() {
                // This path passes internalCall true whatever this dialog was opened with.
                openCreditPage(true, additionalData)
            }

            override fun onCancelled() {
                closeTransparentActivity()
            }
        })
        creditOptionDialog.show()
    }

    /**
     * Progress stays visible until one of the two callbacks hides it. The success response is not
     * read and only lets the flow continue to the amount screen.
     */
    private fun openCreditPage(internalCall: Boolean = false, additionalData: Bundle? = null) {
        showProgress()
        PassoBankViewModelWithoutLifeCycleOwner(
            creditListener = object : IServiceResult<BaseARM> {
                override fun onError(error: ApiError) {
                    hideProgress()
                    showErrorAndCloseActivity(error.error.errorMessage)
                }

                override fun onSuccess(response: BaseARM) {
                    hideProgress()
                    val bundle = Bundle()
                    bundle.putBoolean("IS_INTERNAL_CALL", internalCall)
                    bundle.putSerializable("PASSOBANK_ACTION_TYPE_BUNDLE_KEY", ActionType.Credit)
                    if (additionalData != null)
                        // Merged last, so additionalData can override IS_INTERNAL_CALL and the
                        // action type.
                        bundle.putAll(additionalData)

                    startPassoContainerActivity(R.id.creditAmountAndInstallmentsFragment, bundle)
                }
            }
        ).startCreditApplication()
    }

    private fun openCardSelection(
        bundle: Bundle = Bundle(),
    ) {
        // Expects the action type written by navigateToActivity under this key; the cast fails if
        // the key is missing or holds another type.
        val selectedAction = bundle.getSerializable("PASSOBANK_ACTION_TYPE_BUNDLE_KEY") as ActionType
        showProgress()
        // CardSelectionServiceResult gets this manager, the action and the bundle, and the flow
        // carries on from its callbacks after getCardList.
        PassoBankViewModelWithoutLifeCycleOwner(
            cardListener = CardSelectionServiceResult(this, selectedAction, bundle)
        ).getCardList(selectedAction)
    }

    /**
     * A null bundle sends no extras at all, including no start destination. FLAG_ACTIVITY_NEW_TASK
     * is needed by Android when the context is not an Activity. The transparent activity is closed
     * right after the start call.
     */
    fun startPassoContainerActivity(startDestinationId: Int, bundle: Bundle? = Bundle()) {
        val intent = Intent(context, PassoContainerActivity::class.java)
        bundle?.putSerializable("StartDestination", startDestinationId)
        bundle?.let { intent.putExtras(it) }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        closeTransparentActivity()
    }

    /**
     * Nulling the listener makes onActivityStarted fire at most once per manager, even if several
     * paths reach here.
     */
    internal fun closeTransparentActivity() {
        startListener?.onActivityStarted()
        startListener = null
    }

    interface StartListener {
        fun onActivityStarted()
    }

    /**
     * actionId may be an action id or a destination id; pop-up options are built only when
     * popUpToFragmentId is given.
     */
    fun nextFragment(actionId: Int, bundle: Bundle? = null, popUpToFragmentId: Int? = null, popUpToInclusive: Boolean = false): Boolean {
        var navOptions: NavOptions? = null
        if (popUpToFragmentId != null)
            navOptions = NavOptions.Builder().setPopUpTo(popUpToFragmentId, popUpToInclusive)
                .build()

        // Navigation failures are logged and give false, so a missing NavController or unknown
        // action leaves the user on the current screen without feedback; a null view also skips
        // navigation and gives false.
        try {
            view?.let {
                // Skip navigating when already on the target destination (an action's destination
                // for an action id)
                val current = Navigation.findNavController(it).currentDestination
                // Example: on cardInfoFragment, if action_to_cardInfoFragment resolves from there
                // to cardInfoFragment, ids match and nothing happens. When no action matches,
                // actionId itself is compared as a destination id. A null current destination
                // never matches, so navigation goes ahead.
                if (current?.id != (current?.getAction(actionId)?.destinationId ?: actionId)) {
                    Navigation.findNavController(it).navigate(actionId, bundle, navOptions)
                }
                // true also when navigation was skipped because the screen was already shown.
                return true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * Card fields are written before additionalData is merged, so same-named keys in
     * additionalData replace them.
     */
    private fun getExtrasApplication(applicationType: ApplicationType, card: Card? = null, additionalData: Bundle? = null): Bundle {
        val extras = Bundle()
        extras.putSerializable("APPLICATION_TYPE", applicationType)
        card?.let {
            extras.putSerializable("CARD_NO", it.cardNo)
            extras.putSerializable("APPLICATION_NO", it.applicationNo)
        }
        if (additionalData != null)
            extras.putAll(additionalData)
        return extras
    }

    /**
     * Each value is written under two keys, and the JSON goes in as a string under init_body; no
     * card or additionalData is added here.
     */
    fun getExtrasForCreditApplication(amount: String, campaign: String, period: String): Bundle {
        val body = JsonObject().apply {
            addProperty("amount", amount)
            addProperty("campaign", campaign)
            addProperty("period", period)
            addProperty("approvedAmount", amount)
            addProperty("campaignCode", campaign)
            addProperty("installCount", period)
        }
        val extras = Bundle()
        extras.putSerializable("init_body", body.toString())
        extras.putSerializable("APPLICATION_TYPE", ApplicationType.CREDIT)

        return extras
    }

    private fun getBundleWithCard(card: Card, additionalData: Bundle? = null): Bundle {
        val newBundle = Bundle()
        // The card is stored before the merge, so additionalData with this key would replace it.
        newBundle.putSerializable("SELECTED_CARD_BUNDLE_KEY", card)
        if (additionalData != null)
            newBundle.putAll(additionalData)
        return newBundle
    }

    private fun showProgress() {
        baseActivityOperations?.showProgress()
    }

    internal fun hideProgress() {
        baseActivityOperations?.hideProgress()
    }

    /**
     * Closing runs from the dialog's callback, so every error path ends the transparent activity
     * only once the message is dismissed.
     */
    internal fun showErrorAndCloseActivity(errorMessage: String) {
        DialogUtils.showDialog(context, errorMessage) {
            closeTransparentActivity()
        }
    }
}
