/*
 * Extension functions for views: showing and hiding the soft keyboard, debouncing clicks, adding a
 * ripple background, styling a TextView from a MobileElementStyle, setting margins in dp, and
 * scrolling a ScrollView to its end. Both setClickListener overloads send every tap through
 * disableClickTemporarily, and applyStyle relies on setMaxLength for its length limit.
 */
package com.symerex.passobank.UI.core.extensions

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.enums.Alignment
import com.symerex.passobank.Feature.FormEngine.enums.TextStyle
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.UI.core.base.AppTheme
import com.symerex.passobank.UI.core.base.MBaseInput

//------------------- extensions for keyboard
fun View.hideKeyboard() {
    if (!isFocused) requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
    // Focus is cleared once the keyboard is hidden, so the view does not stay focused without it.
    this.clearFocus()
}

fun View.showKeyboard() {

    if (this is MBaseInput) {
        this.focusOnMe()
    } else if (!isFocused) {
        requestFocus()
    }

    // toggleSoftInput flips the keyboard state, so toggling while the flag says it is shown would
    // hide it; returning early avoids that.
    if (PassoContainerActivity.IS_KEYBOARD_VISIBLE)
        return

    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

//------------------- extensions for clickable views
fun View.disableClickTemporarily() {
    // Taps within the next 500 ms are ignored; clickability is restored by a delayed post on the
    // view.
    this.isClickable = false
    this.postDelayed({
        isClickable = true
    }, 500)
}

fun View.rippleClickable() {
    isClickable = true
    isFocusable = true
    val outValue = TypedValue()
    context.theme.resolveAttribute(
        android.R.attr.selectableItemBackground,
        outValue,
        true
    )
    setBackgroundResource(outValue.resourceId)
}

//------------------- extensions for textview styling and formating

fun TextView.applyStyle(
    elementStyle: MobileElementStyle?
) {
    // A null style, a null maxLength or a value of 0 or less adds no limit.
    if ((elementStyle?.maxLength ?: 0) > 0) {
        setMaxLength(elementStyle!!.maxLength!!)
    }

    elementStyle?.color?.let {
        // The color is stored without '#', so "FF0000" becomes "#FF0000"; parseColor throws
        // IllegalArgumentException for text it cannot parse.
        setTextColor(Color.parseColor("#$it"))
    }

    elementStyle?.alignment?.let {
        // A value matching none of the three alignments leaves gravity unchanged.
        if (it == Alignment.CENTER.value) gravity = Gravity.CENTER
        else if (it == Alignment.LEFT.value) gravity = Gravity.START
        else if (it == Alignment.RIGHT.value) gravity = Gravity.END
    }

    elementStyle?.textStyle?.let {
        // An unrecognised style value leaves the typeface unchanged.
        if (it == TextStyle.BOLD.value) {
            typeface = ResourcesCompat.getFont(context, AppTheme.Fonts.AVENIR_BOLD.fontFamily)
        } else if (it == TextStyle.REGULAR.value) {
            typeface = ResourcesCompat.getFont(context, AppTheme.Fonts.AVENIR_REGULAR.fontFamily)
        } else if (it == TextStyle.MEDIUM.value) {
            typeface = ResourcesCompat.getFont(context, AppTheme.Fonts.AVENIR_MEDIUM.fontFamily)
        } else if (it == TextStyle.LIGHT.value) {
            typeface = ResourcesCompat.getFont(context, AppTheme.Fonts.AVENIR_LIGHT.fontFamily)
        }
    }

}

fun TextView.setMaxLength(length: Int) {
    // Appends to the existing filters, so calls with 10 and then 5 keep both and the shorter limit
    // wins.
    filters = filters.plus(InputFilter.LengthFilter(length))
}

//------------------- extensions for views margins
fun View.setMargins(
    leftMarginDp: Int? = null,
    topMarginDp: Int? = null,
    rightMarginDp: Int? = null,
    bottomMarginDp: Int? = null
) {
    (this.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        // Only non-null arguments change a margin, each converted from dp with toPx; without
        // margin layout params nothing happens, not even a relayout.
        leftMarginDp?.let {
            leftMargin = leftMarginDp.toPx(context)
        }
        topMarginDp?.let {
            topMargin = topMarginDp.toPx(context)
        }
        rightMarginDp?.let {
            rightMargin = rightMarginDp.toPx(context)
        }
        bottomMarginDp?.let {
            bottomMargin = bottomMarginDp.toPx(context)
        }
        this@setMargins.requestLayout()
    }
}

fun View.setClickListener(function: ((View) -> Unit)? = null) {
    // Each click first blocks further clicks for 500 ms, even when function is null.
    this.setOnClickListener {
        it.disableClickTemporarily()
        function?.invoke(it)
    }
}

fun View.setClickListener(listener: View.OnClickListener) {
    this.setOnClickListener {
        it.disableClickTemporarily()
        listener.onClick(it)
    }
}

//------------------- extensions for ScrollView

fun ScrollView.scrollToBottom() {
    // Expects at least one child. Example: last child bottom 2000, paddingBottom 16, scrollY 500,
    // height 1000 gives delta 516, just enough to reveal the bottom padding.
    val lastChild: View = getChildAt(childCount - 1)
    val bottom = lastChild.bottom + paddingBottom
    val delta = bottom - (scrollY + height)
    smoothScrollBy(0, delta)
}
