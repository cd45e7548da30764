package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A vertical section container shown and hidden as a whole (collapsible groups, card forms). */
open class AnimatedLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
