/*
 * Click actions on list items, with DELETE as 1 and SELECT as 2.
 */
package com.symerex.passobank.Feature.Core.Enums

enum class ItemClickType(val value:Int){
    DELETE(1),
    SELECT(2),
}
