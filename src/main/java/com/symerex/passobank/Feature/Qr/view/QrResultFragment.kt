/*
 * Shows what was paid to whom and offers to add the paid code to the favourites. The favourites
 * list is fetched in onCreate. Saving posts the whole list back, so the save button stays hidden
 * until that list arrives. The same observer hides the button again after a successful save. Both
 * OK and back finish the activity.
 */
package com.symerex.passobank.Feature.Qr.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Qr.api.model.QrCode
import com.symerex.passobank.Feature.Qr.api.model.QrCodeList
import com.symerex.passobank.Feature.Qr.viewmodel.QrFavoritesViewModel
import com.symerex.passobank.Network.Client.Models.Pojo.ListFavouriteQrCodeRequest
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.utils.DialogUtils
import okhttp3.ResponseBody

/** The QR payment is done: what was paid to whom; the code can be kept among the favourites. */
class QrResultFragment : BaseFragment() {
    private lateinit var viewModel: QrFavoritesViewModel
    private var favourites: QrCodeList? = null
    private var saveButton: Button? = null

    override fun getLayoutResource(): Int = R.layout.fragment_qr_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[QrFavoritesViewModel::class.java]
        // The fragment is the owner, so the list can arrive before the view exists; saveButton is
        // then still null, and initViewsOnCreateView sets the button from favourites instead.
        viewModel.state.observe(this, Observer<State> { state ->
            when (val data = state.data) {
                is QrCodeList -> {
                    favourites = data
                    saveButton?.visibility = View.VISIBLE
                }
                is ResponseBody -> {
                    saveButton?.visibility = View.GONE
                    DialogUtils.showMessage(context, getString(R.string.favorite_qr_save_success), false)
                }
            }
            // When the list fetch fails, favourites stays null and the button stays invisible, so
            // a save cannot post a list holding only the new code.
            if (state is State.Error) DialogUtils.handleApiError(context, state.error)
        })
        viewModel.getQrCodeToFavourite(ListFavouriteQrCodeRequest("QR_FAVOURITE_LIST"))
    }

    override fun initViewsOnCreateView(view: View) {
        super.initViewsOnCreateView(view)
        val args = requireArguments()
        val company = args.getString("COMPANY_NAME") ?: ""
        // A missing amount is shown as zero; the value is a Double string such as "12.5" from
        // QrAmountFragment.
        val amount = (args.getString("QR_PAYMENT_AMOUNT") ?: "0").toDouble().convertToMoney()
        view.findViewById<TextView>(R.id.messageView).text = getString(R.string.qr_payment_success, company, amount)
        saveButton = view.findViewById(R.id.saveCardButton)
        // the save posts the whole list, so it shows once the list has come
        saveButton?.visibility = if (favourites == null) View.INVISIBLE else View.VISIBLE
        saveButton?.setClickListener {
            // The view model first removes any entry with the same QR string, so saving the same
            // code again replaces it instead of duplicating it.
            viewModel.saveQrCodeToFavourite(favourites, QrCode(args.getString("QR_STRING") ?: "", company), true)
        }
        view.findViewById<Button>(R.id.okButton).setClickListener { activity?.finish() }
    }

    override fun onInterruptBackPress(): Boolean {
        activity?.finish()
        return true
    }
}
