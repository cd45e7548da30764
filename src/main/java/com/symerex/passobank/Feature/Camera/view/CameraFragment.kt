/*
 * Lets the user provide a portrait photo as a form-engine field. It asks for storage and camera
 * permissions, takes a picture from the camera or gallery, sends it through the crop screen,
 * checks it for a face and keeps it as a Base64 string that serves as the field value. A
 * ViewFlipper switches between three children: the choose screen (child 0), the preview with
 * approve and change buttons (child 1) and the rules screen (child 2). Results come back through
 * onActivityResult in this order: the camera or gallery request, then the crop request, then face
 * detection and the preview. When constructed with true, a photo stored on the server is fetched
 * and shown in the preview instead.
 */
package com.symerex.passobank.Feature.Camera.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ViewFlipper

import androidx.appcompat.app.AlertDialog

import com.symerex.passobank.R
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Utils.AnalyticsLogHelper
import com.symerex.passobank.Feature.Core.Utils.BitmapDecoder
import com.symerex.passobank.Feature.Core.Utils.ExifUtil
import com.symerex.passobank.Feature.Core.interfaces.BitmapDecodeListener
import com.symerex.passobank.Feature.Core.interfaces.IServiceResult
import com.symerex.passobank.Feature.Core.interfaces.PermissionListener
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.FormStepListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanAddCustomParameter
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanForwardStep
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.Network.Client.Models.Pojo.TffUsersPhotoResponse
import com.symerex.passobank.PassoBank
import com.symerex.passobank.UI.core.extensions.PhotoUtils
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.utils.DialogUtils
import com.google.gson.JsonObject
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.ab_photo_chooser_component.*

import java.io.IOException

class CameraFragment(private val userOldPhoto: Boolean) : BaseFragment(), ComponentBaseInterface,
    ComponentCanForwardStep, ComponentCanAddCustomParameter {

    /**
     * Request code for the camera intent; it differs from PICK_IMAGE_REQUEST so onActivityResult
     * can tell the two sources apart.
     */
    private var REQUEST_IMAGE_CAPTURE = 0
    override var formStepListener: FormStepListener? = null
    override var placeholder: String? = ""
    override var formFieldName: String = ""
    override var regexItems: ArrayList<ArrayList<RegexItem>> = ArrayList()
    override var elementStyle: MobileElementStyle? = null
    override var componentEventListener: FormComponentEventListener? = null
    /**
     * The form value is the Base64 photo, not the value the engine sets.
     */
    override var formValue: String = ""
        get() = this.imageStringBase64 ?: ""
    /**
     * Null until a photo is shown and empty after reset; both make formValue empty and isValid()
     * false.
     */
    private var imageStringBase64: String? = null
    override var defaultValue: String? = ""
    private var isValid: Boolean = false
    private var mBitmapOriginal: Bitmap? = null
    private var mBitmapResized: Bitmap? = null
    private val PICK_IMAGE_REQUEST = 1
    /**
     * Kept apart from the flipper so that, when the view is recreated, initViewsOnViewCreated
     * shows the same child again.
     */
    private var switcherIndex: Int = 0
    private lateinit var viewFlipper: ViewFlipper

    override fun setValid(value: Boolean) {
        isValid = value
    }

    override fun setEnabled(value: Boolean) {}

    /**
     * Validity comes from the stored photo string alone, so the flag written by setValid does not
     * affect the result.
     */
    override fun isValid(): Boolean {
        return formValue.isNotEmpty()
    }

    override fun getLayoutResource(): Int {
        return R.layout.ab_photo_chooser_component
    }

    private fun setSwitcherIndex(index: Int) {
        switcherIndex = index
        viewFlipper.setDisplayedChild(index)
    }

    /**
     * Drops both bitmaps and clears the photo string, so formValue becomes empty, then returns the
     * flipper to the choose screen.
     */
    override fun reset() {
        mBitmapOriginal = null
        mBitmapResized = null
        imageStringBase64 = ""
        openChoosePhotoScreen()
    }

    override fun initViewsOnViewCreated(view: View) {
        updateToolbarTitle(getString(R.string.uploading_photo),false)
        viewFlipper = view.findViewById(R.id.photoSwitcher)
        viewFlipper.setDisplayedChild(switcherIndex)

        btnChoosePhoto.setClickListener {
            onChoosePhotoClicked()
        }

        // Reset runs first, so the old photo no longer counts as the value even if the user
        // cancels the new pick.
        btnChangePhoto.setClickListener {
            reset()
            onChoosePhotoClicked()
        }

        // Moves on without checking isValid; this button sits on the preview screen, which is
        // reached through openPhotoSelectedScreen after the photo string is set.
        btnApprovePhoto.setClickListener {
            formStepListener?.goNextStep()
        }

        pictureRulesLayout.setClickListener {
            showPhotoUploadRules()
        }

        ivChoosePhoto.setClickListener {
            onChoosePhotoClicked()
        }

        btnBack.setClickListener {
            openChoosePhotoScreen()
        }
        baseActivity?.backButtonVisibility = View.GONE
        baseActivity?.closeButtonVisibility = View.VISIBLE

        // The flag comes from the constructor, so the server photo is requested again each time
        // the view is created.
        if(userOldPhoto){
            loadImageFromServer()
        }
    }

    /**
     * Screens are logged to analytics only when withLog is true; the choose and preview screens
     * pass false, while the rules and approving steps pass true.
     */
    private fun updateToolbarTitle(title:String,withLog:Boolean = true){
        toolbarTitle = title
        if (withLog) {
            AnalyticsLogHelper.logScreenName(toolbarTitle)
        }
    }

    private fun onChoosePhotoClicked() {
        val permissions = ArrayList<String>().apply {
            add(Manifest.permission.READ_EXTERNAL_STORAGE)
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            add(Manifest.permission.CAMERA)
        }

        // The chooser appears only after all three permissions are granted; any denial shows an
        // error dialog instead.
        checkPermissions(permissions, object : PermissionListener {
            override fun onPermissionsGranted() {
                showChooserDialog()
            }

            override fun onPermissionsDenied(deniedPermissions: List<String>) {
                DialogUtils.handleError(
                    context,
                    getString(R.string.can_grant_permissions_settings)
                )
            }
        })
    }

    private fun showChooserDialog() {

        val dialog = AlertDialog.Builder(requireContext())
        dialog.setMessage("Fotoğraf Seç")
        // The positive button opens the gallery picker with PICK_IMAGE_REQUEST; the negative one
        // starts the camera.
        dialog.setPositiveButton("Albümden Seç"){dialogInterface, i ->
            dialogInterface.dismiss()
            PhotoUtils.showPhotoChooser(
                this,
                PICK_IMAGE_REQUEST
            )
        }
        dialog.setNegativeButton("Fotoğraf Çek"){dialogInterface, i ->
            dialogInterface.dismiss()
            onUploadFromCameraClicked()
        }

        dialog.show()
    }

    private fun onUploadFromCameraClicked() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera writes to a fixed file name, which onActivityResult reads back by the same
        // name; if no URI can be made, nothing is launched.
        val outputUri = PhotoUtils.getOutputMediaFileUri(requireActivity(), "passolig.jpg")
        outputUri?.let {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, it)

            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
        }
    }

    private fun showPhotoUploadRules() {
        updateToolbarTitle(getString(R.string.photo_upload_rules), true)
        setSwitcherIndex(2)
    }

    private fun openChoosePhotoScreen() {
        updateToolbarTitle(getString(R.string.uploading_photo),false)
        setSwitcherIndex(0)
    }

    private fun openPhotoSelectedScreen(bitmap: Bitmap) {
        updateToolbarTitle(getString(R.string.uploading_photo),false)
        // The encoded string becomes formValue, so every photo that reaches the preview, whether
        // from the server or from the crop, is the value sent on.
        imageStringBase64 = PhotoUtils.getStringImage(bitmap)
        setSwitcherIndex(1)

        ivPhotoSmall.setImageBitmap(bitmap)
    }

    private fun loadImageFromServer() {
        showProgress()
        PassoBank.getInstance().getTffUsersPhoto(object : IServiceResult<TffUsersPhotoResponse> {
            override fun onSuccess(response: TffUsersPhotoResponse?) {
                hideProgress()
                getUserOldPhoto(response?.photoBase64Value)
            }

            // On failure only the progress is hidden, and the choose screen stays as it was.
            override fun onError(error: ApiError) {
                hideProgress()
            }
        })
    }

    private fun getUserOldPhoto(photoBase64Value: String?) {
        try {
            // A null or empty value, or a string that fails to decode, leaves the choose screen
            // showing; decode exceptions are only printed.
            if (!photoBase64Value.isNullOrEmpty()) {
                val bitmap = PhotoUtils.getBitmapImage(photoBase64Value)
                bitmap?.let {
                    openPhotoSelectedScreen(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleFaceDetectionError() {
        DialogUtils.handleError(
            context,
            getString(R.string.photo_not_valid_try_again),
            true
        )
        // Clearing after the dialog sends the user back to the choose screen with an empty value.
        reset()
    }

    override fun generateComponentParameters(parameters: JsonObject) {
        // When no photo is set, data is sent as an empty string.
        parameters.addProperty("data", formValue)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            // The title is set and logged before the result code is checked, so a cancelled pick
            // still changes it.
            updateToolbarTitle(getString(R.string.approving_photo), true)

            // Any non-OK result, including a user cancel, shows the invalid photo dialog and stops
            // here.
            if (resultCode != Activity.RESULT_OK) {
                DialogUtils.handleError(
                    context,
                    getString(R.string.please_valid_photo),
                    true
                )
                return
            }

            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // Same fixed file name that the camera intent wrote to.
                val uriOriginal =
                    PhotoUtils.getOutputMediaFileUri(requireActivity(), "passolig.jpg")

                // Decode the captured photo first, then hand it over to the crop screen
                val task =
                    BitmapDecoder(requireActivity().applicationContext, BitmapDecodeListener {
                        // The fragment may have been detached while decoding; then nothing is
                        // shown.
                        val activity = activity ?: return@BitmapDecodeListener
                        it ?: run {
                            DialogUtils.handleError(
                                context,
                                getString(R.string.please_valid_photo),
                                true
                            )

                            return@BitmapDecodeListener
                        }

                        mBitmapOriginal = it

                        uriOriginal?.let {
                            PhotoUtils.startCropActivity(activity, this, it)
                        }
                    })
                // Decoding runs through BitmapDecoder with the file name, and the crop screen is
                // opened only from its callback, after a non-null bitmap has been decoded.
                task.execute("passolig.jpg")
            } else if (requestCode == PICK_IMAGE_REQUEST) {

                data ?: run {
                    DialogUtils.handleError(
                        context,
                        getString(R.string.please_valid_photo),
                        true
                    )
                    return
                }

                data.data ?: run {
                    DialogUtils.handleError(
                        context,
                        getString(R.string.please_valid_photo),
                        true
                    )
                    return
                }

                val uri = try {
                    val uri = data.data
                    // Loading the full bitmap here works as a readability check, because an
                    // IOException stops before cropping.
                    mBitmapOriginal = MediaStore.Images.Media.getBitmap(
                        requireActivity().contentResolver,
                        uri
                    )

                    uri
                } catch (e: IOException) {
                    e.printStackTrace()

                    // A read failure shows the invalid photo dialog and leaves the current screen
                    // as it is.
                    DialogUtils.handleError(
                        context,
                        getString(R.string.please_valid_photo),
                        true
                    )
                    return
                }

                uri?.let {
                    PhotoUtils.startCropActivity(requireActivity(), this, it)
                } ?: run {
                    DialogUtils.handleError(
                        context,
                        getString(R.string.please_valid_photo),
                        true
                    )
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                try {
                    // A missing intent or crop output throws here; that is not an IOException, so
                    // it falls to the outer catch, which only prints the trace and shows no
                    // dialog.
                    val resultUri: Uri = UCrop.getOutput(data!!)!!
                    mBitmapResized =
                        MediaStore.Images.Media.getBitmap(context?.contentResolver, resultUri)

                    // The bitmap is replaced by what ExifUtil.rotateBitmap returns for the crop
                    // URI; a null result skips the face check and leaves the screen unchanged.
                    mBitmapResized = ExifUtil.rotateBitmap(resultUri.toString(), mBitmapResized)

                    mBitmapResized?.let {
                        // A photo with no detected face is rejected and the component is reset;
                        // otherwise it goes to the preview and becomes the value.
                        val isFaceDetected = PhotoUtils.detectFace(requireContext(), it)

                        if (!isFaceDetected) {
                            handleFaceDetectionError()
                            return
                        }

                        openPhotoSelectedScreen(it)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    DialogUtils.handleError(
                        context,
                        getString(R.string.please_valid_photo),
                        true
                    )
                }
            }
        } catch (e: Exception) {
            // Any other exception in the result handling is only printed, leaving the current
            // screen in place.
            e.printStackTrace()
        }
    }
}
