/*
 * PIN categories, each with an integer value: CommonPin 0, GamePin 1.
 */
package com.symerex.passobank.Feature.Core.Enums

enum class PinCategoryType(val value:Int) {
    CommonPin(0),
    GamePin(1)
}
