package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import com.symerex.passobank.UI.core.base.MBaseInput

/** A text field of the SDK's forms. */
open class ABEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MBaseInput(context, attrs)
