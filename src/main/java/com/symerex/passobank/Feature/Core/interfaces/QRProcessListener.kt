package com.symerex.passobank.Feature.Core.interfaces

/** Told the text of the QR code read from a picked image, or that none could be read. */
interface QRProcessListener {
    fun onQRImageProcessComplete(result: String)
    fun onQRImageProcessError()
}
