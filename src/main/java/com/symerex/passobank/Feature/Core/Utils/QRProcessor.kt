/*
 * Decodes a picked image into the text of a QR code on a new worker thread, then posts either the
 * text or a failure to the listener through a main-looper Handler. Each execute call starts its
 * own thread.
 */
package com.symerex.passobank.Feature.Core.Utils

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.symerex.passobank.Feature.Core.interfaces.QRProcessListener

/** Reads the QR code in the image the picker returned ([data]'s Uri) off the main thread; the listener hears on it. */
class QRProcessor(private val data: Intent?, private val listener: QRProcessListener) {

    fun execute(context: Context?) {
        // The Uri and the resolver are read on the caller's thread, and a null in either is left
        // to fail inside the try.
        val uri = data?.data
        val resolver = context?.contentResolver
        val main = Handler(Looper.getMainLooper())
        Thread {
            val text = try {
                // A `!!` on a missing Intent or context, or an image that cannot be read, throws
                // inside the try and so ends in onQRImageProcessError.
                val bitmap = resolver!!.openInputStream(uri!!).use { BitmapFactory.decodeStream(it) }
                // One ARGB int per pixel, so a 1080×1920 image needs 2,073,600 entries.
                val pixels = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                // Only QR codes are searched for, with TRY_HARDER trading speed for accuracy; when
                // no code is found the reader throws, and the throw is caught.
                MultiFormatReader().decode(
                    BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))),
                    mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE), DecodeHintType.TRY_HARDER to true)
                ).text
            } catch (e: Exception) {
                null
            }
            main.post { if (text != null) listener.onQRImageProcessComplete(text) else listener.onQRImageProcessError() }
        }.start()
    }
}
