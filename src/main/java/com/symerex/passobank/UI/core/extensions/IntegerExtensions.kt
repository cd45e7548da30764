/*
 * Int helpers that convert between dp and pixels using densityDpi over the 160 dpi default, and
 * resolve color, color-state-list and drawable resource ids with no theme.
 */
package com.symerex.passobank.UI.core.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics

import androidx.core.content.res.ResourcesCompat

fun Int.toDp(context: Context): Int {
    val metrics = context.resources.displayMetrics
    // At 480 dpi the scale is 3, so 90.toDp gives 30 and 30.toPx gives 90. toInt truncates, so at
    // 2.625 scale, 10.toDp gives 3.
    val scale = metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
    return (this / scale).toInt()
}

fun Int.toPx(context: Context): Int {
    val metrics = context.resources.displayMetrics
    val scale = metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
    return (this * scale).toInt()
}

fun Int.getColorStateList(resources: Resources): ColorStateList? {
    return ResourcesCompat.getColorStateList(resources, this, null)
}

fun Int.getColor(resources: Resources): Int {
    return ResourcesCompat.getColor(resources, this, null)
}

fun Int.getDrawable(resources: Resources): Drawable? {
    return ResourcesCompat.getDrawable(resources, this, null)
}
