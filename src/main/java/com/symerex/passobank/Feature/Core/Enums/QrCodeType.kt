package com.symerex.passobank.Feature.Core.Enums

import com.google.gson.annotations.SerializedName

/**
 * Flow of how to work the UI of the QR Code screen
 */
enum class QrCodeType {

    /**
     * Gson reads the flow as "0" for scan and "1" for get.
     */
    @SerializedName("0") QR_CODE_SCAN,

    @SerializedName("1") QR_CODE_GET
}
