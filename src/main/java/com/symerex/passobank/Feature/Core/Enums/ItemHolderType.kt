/*
 * Declares integer view-holder type constants as an IntDef annotation, so Android lint can check
 * that an Int marked with ItemHolderType is one of the listed values. The constants are
 * compile-time Ints in the companion, so they can be used directly in when branches and IntDef
 * arguments.
 */
package com.symerex.passobank.Feature.Core.Enums

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * RUNTIME retention keeps the annotation readable by reflection at run time, on top of the
 * source-level checks that IntDef drives.
 */
@Retention(AnnotationRetention.RUNTIME)
@IntDef(ItemHolderType.INVALID_ITEM,
    ItemHolderType.TRANSACTION_LIST,
    ItemHolderType.TRANSACTION_LIST_CREDIT_CARD_INFO,
    ItemHolderType.CAMPAIGN_LIST,
    ItemHolderType.SAVED_CARD_RESPONSE,
    ItemHolderType.CARD,
    ItemHolderType.SPACE,
    ItemHolderType.CREDIT_CARD_EXTRA_INFO,
    ItemHolderType.CARD_INFO,
    ItemHolderType.CARD_INFO_HEADER,
    ItemHolderType.CARD_INFO_IBAN,
    ItemHolderType.CARD_MENU,
    ItemHolderType.HORIZONTAL_PICKER_ITEM,
    ItemHolderType.BUTTON,
    ItemHolderType.CARD_OPERATIONS,
    ItemHolderType.QR_FAVORITES,
    ItemHolderType.EXISTING_CARD_APPLICATION,
    ItemHolderType.PAYMENT_TYPE_TITLE,
    ItemHolderType.EXISTING_CARD_APPLICATION_GROUP,
    ItemHolderType.EPIN,
    ItemHolderType.EPINDETAIL,
    ItemHolderType.SOFT_OTP_DEVICE
)
annotation class ItemHolderType {
    /**
     * The numbers do not follow declaration order: SPACE is 10 while CREDIT_CARD_EXTRA_INFO,
     * declared after it, is 6, and CARD_MENU is 14 while CARD_OPERATIONS, declared later, is 13.
     */
    companion object {
        const val INVALID_ITEM = 0
        const val TRANSACTION_LIST = 1
        const val TRANSACTION_LIST_CREDIT_CARD_INFO = 2
        const val CAMPAIGN_LIST = 3
        const val SAVED_CARD_RESPONSE = 4
        const val CARD = 5
        const val SPACE = 10
        const val CREDIT_CARD_EXTRA_INFO = 6
        const val CARD_INFO = 7
        const val CARD_INFO_HEADER = 8
        const val CARD_INFO_IBAN = 9
        const val CARD_MENU = 14
        const val HORIZONTAL_PICKER_ITEM = 15
        const val BUTTON = 16
        const val CARD_OPERATIONS = 13
        const val QR_FAVORITES = 12
        const val EXISTING_CARD_APPLICATION = 12
        const val PAYMENT_TYPE_TITLE = 17
        const val EXISTING_CARD_APPLICATION_GROUP = 18
        const val EPIN = 19
        const val EPINDETAIL = 20
        const val SOFT_OTP_DEVICE = 21
        const val INFORMATION_LIST_ITEM=11;
    }
}
