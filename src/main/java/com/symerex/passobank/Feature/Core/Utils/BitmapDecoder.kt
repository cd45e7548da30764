package com.symerex.passobank.Feature.Core.Utils

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.symerex.passobank.Feature.Core.interfaces.BitmapDecodeListener
import com.symerex.passobank.UI.core.extensions.PhotoUtils
import java.util.concurrent.Executors

/** Decodes a file of PhotoUtils' photo folder off the main thread and hands the bitmap to the listener on it. */
class BitmapDecoder(private val context: Context, private val listener: BitmapDecodeListener) {

    fun execute(fileName: String) {
        executor.execute {
            val bitmap = PhotoUtils.getOutputMediaFile(context, fileName)?.takeIf { it.exists() }
                ?.let { BitmapFactory.decodeFile(it.path) }
            Handler(Looper.getMainLooper()).post { listener.onBitmapDecoded(bitmap) }
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}
