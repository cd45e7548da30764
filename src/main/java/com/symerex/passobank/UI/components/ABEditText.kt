package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import com.symerex.passobank.UI.core.base.MBaseInput

/** The SDK's text input, as layouts place it. */
class ABEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MBaseInput(context, attrs)
