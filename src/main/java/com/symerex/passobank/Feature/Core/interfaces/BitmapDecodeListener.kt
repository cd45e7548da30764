package com.symerex.passobank.Feature.Core.interfaces

import android.graphics.Bitmap

/** Hears the bitmap that BitmapDecoder decoded, or null when the file could not be decoded. */
fun interface BitmapDecodeListener {
    fun onBitmapDecoded(bitmap: Bitmap?)
}
