/*
 * Scans a payment QR code from the camera or from a picked image, looks up the merchant through
 * QrMerchantViewModel and then opens either the approval screen or the amount-entry screen. It
 * also lists saved favourite codes, which can be replayed by tapping or deleted by swiping.
 * onCreate reads the card and wires both view models to one shared observer. Camera setup and the
 * favourites request wait until permissions are granted in initViewsOnViewCreated. The fields
 * qrString, qrCodeList and deletedItemPosition carry state from a user action to the asynchronous
 * response that renderModel later handles.
 */
package com.symerex.passobank.Feature.Qr.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Core.Utils.QRProcessor
import com.symerex.passobank.Feature.Core.interfaces.PermissionListener
import com.symerex.passobank.Feature.Core.interfaces.QRProcessListener
import com.symerex.passobank.Feature.Qr.api.model.MerchantQrCodeRequest
import com.symerex.passobank.Feature.Qr.api.model.MerchantQrCodeResponse
import com.symerex.passobank.Feature.Qr.api.model.QrCode
import com.symerex.passobank.Feature.Qr.api.model.QrCodeList
import com.symerex.passobank.Feature.Qr.holders.QrFavoritesViewHolder
import com.symerex.passobank.Feature.Qr.swipe.SwipeController
import com.symerex.passobank.Feature.Qr.viewmodel.QrFavoritesViewModel
import com.symerex.passobank.Feature.Qr.viewmodel.QrMerchantViewModel
import com.symerex.passobank.Network.Client.Models.Pojo.ListFavouriteQrCodeRequest
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.core.extensions.PhotoUtils
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.utils.DialogUtils
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.google.zxing.BarcodeFormat
import okhttp3.ResponseBody

class QRCodeScanFragment : BaseFragment(), QRProcessListener {
    /**
     * Read from the arguments in onCreate and forwarded in every navigation bundle; if arguments
     * are null it stays uninitialized and both view models stay null.
     */
    private lateinit var card: Card
    private var viewModelQrMerchant: QrMerchantViewModel? = null
    private var viewModelQrFavorites: QrFavoritesViewModel? = null
    var scannerView: CodeScannerView? = null
    private var mCodeScanner: CodeScanner? = null
    private var ivChoosePhoto: ImageButton? = null
    private var ivSwitchCamera: ImageButton? = null
    lateinit var recyclerViewFavorites: RecyclerView
    lateinit var recyclerHelper: ABRecyclerHelper
    private var qrCodeList: QrCodeList? = null
    private var llTitleFavorites: LinearLayout? = null
    private val demoMode: String = "demoMode"
    /**
     * Request code passed to the photo chooser and matched again in onActivityResult.
     */
    private val openDocumentCode = 1
    /**
     * Raw text of the last scanned or replayed code, set before the merchant request so the
     * response handler can forward it as QR_STRING.
     */
    private var qrString: String = ""
    /**
     * Row removed from the recycler once the delete response arrives; -1 until the first swipe.
     */
    private var deletedItemPosition = -1
    internal var response: MerchantQrCodeResponse? = null
    private var companyName: String? = ""


    override fun getLayoutResource(): Int {
        return R.layout.fragment_qr_code_scan
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A non-null cast, so a missing or wrongly typed bundle entry throws here.
            card = it.getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card
            viewModelQrMerchant = ViewModelProvider(this).get(QrMerchantViewModel::class.java)
            viewModelQrFavorites = ViewModelProvider(this).get(QrFavoritesViewModel::class.java)
            observeViewModel()
        }
    }


    override fun initViewsOnCreateView(view: View) {
        super.initViewsOnCreateView(view)

        scannerView = view.findViewById(R.id.scanner_view)
        ivChoosePhoto = view.findViewById(R.id.ivChoosePhoto)
        ivSwitchCamera = view.findViewById(R.id.ivSwitchCamera)
        recyclerViewFavorites = view.findViewById(R.id.recyclerViewFavorites)
        llTitleFavorites = view.findViewById(R.id.layout_title_favorites)
        if (!SharedPrefHelper.getInstance()?.getBoolean(demoMode, true)!!) {
            SharedPrefHelper.getInstance()?.putBoolean(demoMode, false)
        }

        recyclerHelper = ABRecyclerHelper(context, recyclerViewFavorites)
        recyclerHelper.addNewHolder(QrFavoritesViewHolder::class.java)
        recyclerHelper.setRecyclerClickListener(this)

        // The swiped position indexes qrCodeList, the same list inserted into the recycler; only
        // the delete request is sent here, and the row is removed when the ResponseBody arrives.
        var swipeController: SwipeController = SwipeController(requireContext(), { position ->
            val recentItem: QrCode? =
                qrCodeList?.list?.get(position)
            deletedItemPosition = position

            callDeleteQrFromFavourite(qrCodeList, recentItem!!)
        })
        val itemTouchHelper = ItemTouchHelper(swipeController)
        itemTouchHelper.attachToRecyclerView(recyclerViewFavorites)


        ivChoosePhoto?.setClickListener {
            PhotoUtils.showPhotoChooser(
                this,
                openDocumentCode
            )
        }

    }

    override fun initViewsOnViewCreated(view: View) {
        // The camera scanner and the favourites load both depend on these permissions, so neither
        // starts before the grant.
        requestStoragePermission()
    }

    private fun requestStoragePermission() {
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.CAMERA)
        checkPermissions(permissions, object : PermissionListener {
            override fun onPermissionsGranted() {
                initQRView()
                // The reply comes back through the shared observer as a QrCodeList and fills the
                // favourites list.
                viewModelQrFavorites?.getQrCodeToFavourite(ListFavouriteQrCodeRequest("QR_FAVOURITE_LIST"))
            }

            override fun onPermissionsDenied(deniedPermissions: MutableList<String>) {
                DialogUtils.handleError(
                    context,
                    getString(R.string.can_grant_permissions_settings)
                )
                // A denial leaves the screen instead of showing a scanner without a camera.
                backPressFromFragment()
            }
        })
    }

    private fun initQRView() {
        // scannerView is bound in initViewsOnCreateView, which must run before this permission
        // callback.
        mCodeScanner = CodeScanner(activity as Context, scannerView!!)


        // The back camera switches to the front one, the front one back
        ivSwitchCamera?.setClickListener {
            if (mCodeScanner != null && mCodeScanner!!.camera == CodeScanner.CAMERA_BACK) {
                mCodeScanner?.camera = CodeScanner.CAMERA_FRONT
            } else {
                mCodeScanner?.camera = CodeScanner.CAMERA_BACK
            }
        }
        // Tapping the scanner restarts a preview that was stopped by a scan.
        scannerView?.setClickListener {
            startCameraPreview()
        }

        // Only QR codes are decoded; other barcode types are ignored.
        val formats = ArrayList<BarcodeFormat>()
        formats.add(BarcodeFormat.QR_CODE)
        mCodeScanner?.formats = formats

        // Every decoded frame goes through onQrScannedSuccessfully, which posts the merchant
        // request to the UI thread.
        mCodeScanner?.decodeCallback = DecodeCallback { result ->
            onQrScannedSuccessfully(result.text)
        }

        // The first preview start is delayed by 500 ms.
        Handler().postDelayed({
            startCameraPreview()
        }, 500)

    }


    private fun onQrScannedSuccessfully(result: String) {
        // Stopping the preview keeps further frames from being decoded while the merchant request
        // is in flight.
        mCodeScanner?.stopPreview()
        qrString = result
        activity?.runOnUiThread {
            viewModelQrMerchant?.getMerchantQrCode(MerchantQrCodeRequest(result))
        }
    }

    override fun onABRecyclerItemClick(item: Any, position: Int, type: Int) {
        // disableRecyclerClickTemporarily below sets this guard, so quick double taps send only
        // one request.
        if (isRecyclerClickDisabled()) {
            return
        } else {
            if (item is QrCode) {
                disableRecyclerClickTemporarily()
                // Only the REPEAT click type is handled for a favourite; it replays the stored
                // code as if it had just been scanned.
                if (type == QrFavoritesViewHolder.FavouriteClickType.REPEAT.value) {
                    mCodeScanner?.stopPreview()
                    qrString = item.qrCode
                    viewModelQrMerchant?.getMerchantQrCode(
                        MerchantQrCodeRequest(item.qrCode)
                    )
                }
            } else {
                super.onABRecyclerItemClick(item, position, type)
            }
        }
    }


    /**
     * Only a successful result from the photo chooser is handled; cancelled picks and other
     * request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == openDocumentCode && resultCode == Activity.RESULT_OK) {
            showProgress()
            mCodeScanner?.releaseResources()
            // QRProcessor decodes the chosen image and reports back through
            // onQRImageProcessComplete or onQRImageProcessError.
            QRProcessor(data, this).execute(context)
        }
    }

    override fun onQRImageProcessComplete(result: String) {
        hideProgress()
        // A decoded image takes the same path as a camera scan.
        onQrScannedSuccessfully(result)
    }

    override fun onQRImageProcessError() {
        hideProgress()
        DialogUtils.handleError(context, getString(R.string.can_not_read_qr), true)
    }


    override fun onResume() {
        super.onResume()
        // mCodeScanner is null until permissions are granted, so this call does nothing on a first
        // resume before the grant.
        startCameraPreview()

    }

    private fun startCameraPreview() {
        mCodeScanner?.startPreview()
    }

    override fun onPause() {
        // The camera is released on every pause; onResume starts the preview again.
        mCodeScanner?.releaseResources()
        super.onPause()
    }

    private fun observeViewModel() {
        // Both view models share one observer; renderModel dispatches on the data's runtime type,
        // and an error (such as an unknown QR code) is shown.
        val observer = Observer<State> { state ->
            state.data?.let { renderModel(it) }
            if (state is State.Error) DialogUtils.handleApiError(context, state.error)
        }
        viewModelQrMerchant?.state?.observe(this, observer)
        viewModelQrFavorites?.state?.observe(this, observer)
    }

    /**
     * Dispatches on the payload type: MerchantQrCodeResponse navigates, QrCodeList fills
     * favourites, and a ResponseBody confirms a favourite delete.
     */
    private fun renderModel(model: Any) {
        if (model is MerchantQrCodeResponse) {
            handleMerchantQrCodeResponse(model)
        }
        if (model is QrCodeList) {
            handleFavoriteResponse(model)
        }
        if (model is ResponseBody) {
            // Relies on deletedItemPosition having been set by the swipe that sent this delete.
            recyclerHelper.removeItem(deletedItemPosition)
            DialogUtils.handleError(
                context,
                getString(R.string.favorite_qr_delete_success),
                true
            )
            // Visibility is recomputed from qrCodeList after the row is removed.
            checkListVisibility()
        }
    }

    private fun handleMerchantQrCodeResponse(model: MerchantQrCodeResponse) {
        companyName = model.companyName
        val bundle = Bundle()
        bundle.putString("COMPANY_NAME", model.companyName)
        bundle.putString("QR_STRING", qrString)
        bundle.putSerializable("SELECTED_CARD_BUNDLE_KEY", card)
        // Example: an amount of "25.00" goes to the approval screen with IS_AMOUNT_FROM_QR_CODE
        // set, while null, "" or exactly "0" go to amount entry; "0.00" is not equal to "0" and so
        // counts as an amount.
        if (!model.amount.isNullOrEmpty() && model.amount != "0") {
            bundle.putString(
                "QR_PAYMENT_AMOUNT",
                model.amount
            )
            bundle.putBoolean("IS_AMOUNT_FROM_QR_CODE", true)

            // Both branches navigate after a 300 ms delay.
            Handler().postDelayed({
                navigationManager.nextFragment(
                    R.id.action_to_qrApproveTransactionFragment,
                    bundle
                )
            }, 300)
        } else {
            Handler().postDelayed({
                navigationManager.nextFragment(R.id.action_to_qrAmountFragment, bundle)
            }, 300)
        }
    }

    private fun handleFavoriteResponse(model: QrCodeList) {
        qrCodeList = model

        // Visibility is set before the items are inserted, based on the new list's size.
        checkListVisibility()
        recyclerHelper.insertAll(model.list)
    }

    private fun checkListVisibility() {
        // The favourites section is hidden only for a non-null empty list; a null list leaves it
        // visible.
        if (qrCodeList?.list != null && qrCodeList?.list!!.size == 0) {
            llTitleFavorites?.visibility = View.GONE
            recyclerViewFavorites.visibility = View.GONE
        } else {
            llTitleFavorites?.visibility = View.VISIBLE
            recyclerViewFavorites.visibility = View.VISIBLE
        }
    }

    private fun callDeleteQrFromFavourite(codeList: QrCodeList?, qrCode: QrCode) {
        // The whole list and the chosen code go to saveQrCodeToFavourite, with false requesting
        // removal instead of saving.
        viewModelQrFavorites?.saveQrCodeToFavourite(codeList, qrCode, false)

    }

    override fun onInterruptBackPress(): Boolean {
        // Returning true marks the back press as handled after leaving this fragment.
        backPressFromFragment()
        return true
    }
}
