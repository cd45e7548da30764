/*
 * Actions on a saved card, with DeleteItem as 1 and SelectItem as 2.
 */
package com.symerex.passobank.Feature.Core.Enums

enum class SavedCardActionType(val value:Int) {
    DeleteItem(1),
    SelectItem(2),
}
