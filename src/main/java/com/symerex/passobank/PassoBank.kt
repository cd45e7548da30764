package com.symerex.passobank

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import com.symerex.common.CommonManager
import com.symerex.networking.common.config.NetworkingValues
import com.symerex.passobank.Feature.Camera.api.CameraApi
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.interfaces.IServiceResult
import com.symerex.passobank.Feature.Core.Utils.NavigationManager
import com.symerex.passobank.Feature.FormEngine.entities.ApplicationEngineResponse
import com.symerex.passobank.UI.utils.DialogUtils
import com.symerex.passobank.Feature.Core.interfaces.PassobankExitDelegate
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Interfaces.PassoBankDelegate
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.Network.Client.Models.Pojo.TffUsersPhotoResponse
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.Security.SecurityProvider

/**
 * Entry of the card SDK: the host sets [delegate] and calls [start] with the action to open.
 */
class PassoBank private constructor() {

    /** The host's listener for results and authentication failures. */
    var delegate: PassoBankDelegate? = null

    /** The open container screen, told of authentication failures met by the network layer. */
    var passobankLocalDelegate: PassoBankDelegate? = null

    /** Open SDK screens, closed together by [exit]. */
    val exitDelegateList = mutableListOf<PassobankExitDelegate>()

    /**
     * Session id sent with every request and renewed from each response; it starts as the shared
     * networking's session, which the requests' control bits are computed with.
     */
    var sessionValue: String = NetworkingValues.SESSION_ID

    /**
     * Stores the token and opens the screen of the action type; the security gate starts its
     * sub-flows (security questions) through the same call.
     */
    fun start(context: PassoContext) {
        val ctx = context.context!!
        SharedPrefHelper.init(ctx)
        if (CommonManager.networking == null) CommonManager.init(ctx)
        context.token?.let { SharedPrefHelper.getInstance()!!.putString("AccessToken", it) }
        SecurityProvider.safeStarter = ::start
        NavigationManager(ctx).navigateToActivity(context.actionType ?: ActionType.CardList)
    }

    /** Asks whether to go on with the unfinished application the server named, or to start a new one. */
    fun showUnfinishedApplicationDialog(
        context: PassoContext,
        response: ApplicationEngineResponse,
        continueListener: DialogInterface.OnClickListener,
        newListener: DialogInterface.OnClickListener
    ) {
        DialogUtils.showTwoButtonsDialog(
            context.context, "${response.applicationNumber ?: ""} numaralı tamamlanmamış başvurunuz bulunmaktadır. Devam etmek ister misiniz?",
            "Devam Et", "Yeni Başvuru", continueListener, newListener
        )
    }

    /** Fetches the user's stored photo for the photo step (empty when the user has none). */
    fun getTffUsersPhoto(listener: IServiceResult<TffUsersPhotoResponse>) {
        ApiClient.getInstance().createService(CameraApi::class.java).getTffUsersPhoto()
            .enqueue(object : ApiCallBack<TffUsersPhotoResponse>() {
                override fun onSuccess(data: TffUsersPhotoResponse?) = listener.onSuccess(data ?: TffUsersPhotoResponse())
                override fun onError(error: ApiError) = listener.onError(error)
            })
    }

    /** Closes every open SDK screen; each reports to the delegate as it closes. */
    fun exit() {
        exitDelegateList.toList().forEach { it.closeSDKActivity() }
    }

    /** What the host hands to [start]: where to open, with what token. */
    class PassoContext {
        var context: Context? = null
        var actionType: ActionType? = null
        var token: String? = null
    }

    companion object {
        private val instance = PassoBank()

        @JvmStatic
        fun getInstance() = instance

        /** National id (TCKN) of the signed-in user, checked by the security gate. */
        var userNationalId: String? = null

        var asqCollectCallBack: ((Boolean, String) -> Unit)? = null
        var asqConfirmCallBack: ((Boolean, String) -> Unit)? = null
        var asqRemoveBlockCallBack: ((Boolean, String) -> Unit)? = null

        fun makeDebugLog(message: String) {
            Log.d("PassoBank", message)
        }
    }
}
