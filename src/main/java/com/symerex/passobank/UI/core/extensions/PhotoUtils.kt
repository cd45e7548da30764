/*
 * Helpers for picking, storing, encoding, checking and cropping photos. Files are kept in a
 * PassoPhotos folder under the external cache and shared through a FileProvider URI whose
 * authority is the package name plus ".fileprovider". Bitmaps round-trip through Base64 strings of
 * quality-100 JPEG. uCrop crops to 3:4, caps the result at 600 by 1200, and delivers it to the
 * given fragment under UCrop.REQUEST_CROP.
 */
package com.symerex.passobank.UI.core.extensions

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.util.Base64

import androidx.annotation.NonNull
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.utils.DialogUtils
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.FaceDetector
import com.yalantis.ucrop.UCrop

import java.io.ByteArrayOutputStream
import java.io.File

object PhotoUtils {

    /**
     * Only builds a URI and does not create the file. Returns null when the folder can't be made
     * or when the FileProvider lookup throws, for example when no provider path covers the file.
     */
    fun getOutputMediaFileUri(activity: FragmentActivity, filename: String): Uri? {
        try {
            val mediaFile = getOutputMediaFile(activity, filename)

            if (mediaFile != null) {
                return FileProvider.getUriForFile(
                    activity.applicationContext,
                    "${activity.applicationContext?.packageName}.fileprovider",
                    mediaFile
                )
            }
        } catch (ex: Exception) {
            PassoBank.makeDebugLog("No file provider uri for $filename: ${ex.message}")
        }

        return null
    }

    /**
     * Lets any app that serves images through ACTION_GET_CONTENT answer. The result comes back to
     * the fragment under requestCode. If launching throws, a message dialog is shown instead.
     */
    fun showPhotoChooser(fragment: Fragment, @NonNull requestCode: Int) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        try {
            fragment.startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                requestCode
            )
        } catch (e: java.lang.Exception) {
            DialogUtils.showMessage(fragment.context, "Fotoğraf seçmek için uygun bir uygulama bulunamadı", true)
        }
    }

    /**
     * If externalCacheDir is null, the File constructor treats the folder as a relative
     * "PassoPhotos" path. Returns null only when the folder is missing and mkdirs fails.
     */
    fun getOutputMediaFile(applicationContext: Context, filename: String): File? {
        val mediaStorageDir = File(
            applicationContext.externalCacheDir,
            "PassoPhotos"
        )

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                PassoBank.makeDebugLog(
                    "Oops! Failed create "
                            + "PassoPhoto" + " directory"
                )
                return null
            }
        }

        return File(mediaStorageDir.path + File.separator + filename)
    }

    /**
     * Throws on a null bitmap because of the !! operator. Base64.DEFAULT output contains line
     * breaks.
     */
    fun getStringImage(bmp: Bitmap?): String {
        val baos = ByteArrayOutputStream()
        bmp!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val imageBytes = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }

    /**
     * Returns null when the Base64 text is malformed or when decodeByteArray can't decode the
     * bytes as an image.
     */
    fun getBitmapImage(base64String: String?): Bitmap? {
        var bitmap: Bitmap?
        try {
            val bytes = Base64.decode(base64String, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: java.lang.Exception) {
            bitmap = null
        }
        return bitmap
    }

    /**
     * The later setProminentFaceOnly(false) overrides the earlier true, so every face is counted.
     * The result is true only for exactly one face, so a photo showing two people gives false.
     */
    fun detectFace(context: Context, bitmap: Bitmap): Boolean {
        val detector = FaceDetector.Builder(context)
            .setProminentFaceOnly(true)
            .setTrackingEnabled(false)
            .setLandmarkType(FaceDetector.NO_LANDMARKS)
            .setMode(FaceDetector.FAST_MODE)
            .setProminentFaceOnly(false)
            .build()
        if (!detector.isOperational) {
            // Google Play servisleri yoksa yüz kontrolü atlanır ve kabul edilir
            detector.release()
            PassoBank.makeDebugLog("detectFace yapılamadı googleplay servisleri yok")
            return true
        } else {
            PassoBank.makeDebugLog("detectFace yapıldı googleplay servisleri var")
            val frame = Frame.Builder().setBitmap(bitmap).build()
            val faces = detector.detect(frame)
            // The detector is released on both paths before returning.
            detector.release()
            return faces.size() == 1
        }
    }

    /**
     * The output always goes to passolig-resized.jpg in the internal cache, so each crop
     * overwrites the previous one.
     */
    fun startCropActivity(activity: FragmentActivity, fragment: Fragment, uri: Uri) {
        var uCrop = UCrop.of(
            uri, Uri.fromFile(
                File(
                    activity.cacheDir,
                    "passolig-resized.jpg"
                )
            )
        )

        uCrop = basisConfig(uCrop)
        // The options repeat the 3:4 ratio and the 600 by 1200 cap that basisConfig already set.
        advancedConfig(activity, uCrop).start(activity, fragment, UCrop.REQUEST_CROP)
    }

    private fun basisConfig(@NonNull uCrop: UCrop): UCrop {
        return uCrop.withAspectRatio(3F, 4F).withMaxResultSize(600, 1200)
    }

    /**
     * A null context leaves the toolbar title null.
     */
    private fun advancedConfig(context : Context?, @NonNull uCrop: UCrop): UCrop {
        val options = UCrop.Options()

        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setCompressionQuality(100)
        options.setHideBottomControls(false)
        options.setFreeStyleCropEnabled(true)
        options.setShowCropFrame(true)
        options.setCropGridStrokeWidth(10)
        options.withAspectRatio(3F, 4F)
        options.withMaxResultSize(600, 1200)
        options.setStatusBarColor(Color.parseColor("#EEEEEE"))
        options.setToolbarColor(Color.parseColor("#FAFAFA"))
        options.setActiveWidgetColor(Color.parseColor("#4A4A4A"))
        options.setToolbarWidgetColor(Color.parseColor("#4A4A4A"))
        options.setToolbarTitle(context?.getString(R.string.editing_photo))
        return uCrop.withOptions(options)

    }

}
