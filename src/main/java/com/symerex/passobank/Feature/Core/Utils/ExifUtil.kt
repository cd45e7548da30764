package com.symerex.passobank.Feature.Core.Utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface

/** Turns a photo upright by the orientation its file's Exif data gives. */
object ExifUtil {

    /** [path] is a file path or a "file://" Uri string; the bitmap is returned as it is when the file has no orientation. */
    fun rotateBitmap(path: String, bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val file = if (path.startsWith("file:")) Uri.parse(path).path ?: return bitmap else path
        val matrix = Matrix()
        when (ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(270f)
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
