/*
 * Two-valued choice, left or right, used for currency placement.
 */
package com.symerex.passobank.UI.core.base

enum class CurrencyPosition {
   LEFT,
   RIGHT
}
