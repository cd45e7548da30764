package com.symerex.passobank.Feature.Core.Enums

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Type of action an item triggers.
 */
enum class ActionType(val actionType: Int) : Serializable {

    @SerializedName("-1") External(-1),

    @SerializedName("0") Topup(0),

    /**
     * Visa Checkout.
     */
    @SerializedName("1") Visa(1),

    @SerializedName("2") CardTransaction(2),

    @SerializedName("3") Credit(3),

    @SerializedName("4") CardApplication(4),

    /**
     * Create KDH
     */
    @SerializedName("5") KDH(5),

    @SerializedName("6") SendMoneyWithQR(6),

    /**
     * Get QR Code
     */
    @SerializedName("7") ReceiveMoneyWithQR(7),

    /**
     * Card Storage
     */
    @SerializedName("8") CardStorage(8),

    @SerializedName("9") CardInfo(9),

    @SerializedName("10") Login(10),

    @SerializedName("11") PrepaidToDebit(11),

    /**
     * Spot Credit
     */
    @SerializedName("12") SpotCredit(12),

    @SerializedName("13") Internal(13),

    /**
     * Passolig Apply
     */
    @SerializedName("14") PassoligApplication(14),

    /**
     * Show card list; also the fallback of [fromInt]
     */
    @SerializedName("15") CardList(15),

    /**
     * Webview
     */
    @SerializedName("16") WebView(16),

    @SerializedName("17") RenewCardTerm(17),

    /**
     * Epin Menu
     */
    @SerializedName("18") Epin(18),

    @SerializedName("19") ASQCollect(19),

    @SerializedName("20") ASQDemography(20),

    @SerializedName("21") ASQConfirm(21),

    /**
     * SoftOtpDevices
     */
    @SerializedName("22") SoftOtpDevices(22),

    @SerializedName("23") PrivacyAndSecurity(23),

    @SerializedName("24") Document(24),

    @SerializedName("25") LoginHistory(25);

    companion object {

        /**
         * Find one of item on enum list by integer, falling back to [CardList].
         */
        @JvmStatic
        fun fromInt(type: Int) = values().find { it.actionType == type } ?: CardList
    }
}
