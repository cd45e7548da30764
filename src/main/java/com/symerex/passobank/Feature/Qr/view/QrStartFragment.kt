package com.symerex.passobank.Feature.Qr.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.QrCodeType
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.setClickListener

/**
 * The first visit to a QR flow (initType: QrCodeType's ordinal): tells what the flow does, then
 * opens it with the same arguments; the flow's flag keeps later starts from coming here again.
 */
class QrStartFragment : BaseFragment() {

    override fun getLayoutResource(): Int = R.layout.fragment_qr_start

    override fun initViewsOnCreateView(view: View) {
        super.initViewsOnCreateView(view)
        val scan = arguments?.getInt("initType") != QrCodeType.QR_CODE_GET.ordinal
        view.findViewById<TextView>(R.id.messageView).setText(if (scan) R.string.qr_start_send_message else R.string.qr_start_get_message)
        view.findViewById<Button>(R.id.okButton).setClickListener {
            SharedPrefHelper.getInstance()?.putBoolean(if (scan) "QROdeGonder" else "QROdemeAl", true)
            navigationManager.nextFragment(if (scan) R.id.action_to_qr_send_money else R.id.action_to_qr_get_money, arguments)
        }
    }
}
