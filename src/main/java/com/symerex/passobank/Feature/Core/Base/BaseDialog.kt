/*
 * Builds full-screen dialogs on a shared frame: onCreate sets the base layout, caches the content
 * holder and title view, wires the close icon to dismiss, then calls initDialogViews for
 * subclasses. addContentView and setDialogTitleText use those cached views with !!, so they need
 * onCreate to have run first.
 */
package com.symerex.passobank.Feature.Core.Base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.setClickListener

abstract class BaseDialog(context: Context) : Dialog(context, R.style.FullScreenDialog), View.OnClickListener {
    private var contentHolder: LinearLayout? = null
    private var dialogTitleText: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.dialog_base)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentHolder = findViewById(R.id.dialogBaseContentHolder)
        dialogTitleText = findViewById(R.id.dialogTitleText)
        findViewById<View>(R.id.ivClose).setClickListener(this)
        // This replaces the transparent drawable set above, so the dialog_transparent_bg color is
        // what shows.
        window?.setBackgroundDrawableResource(R.color.dialog_transparent_bg)
        initDialogViews()
    }

    override fun setContentView(view: View) {
        // Throwing here stops callers from swapping out the base frame; onCreate uses the
        // resource-id overload on super, so it is not affected.
        throw IllegalAccessException("Do not use setContentView, use addContentView!!")
    }

    fun setDialogTitleText(text: String) {
        dialogTitleText!!.text = text
    }

    fun addContentView(viewID: Int) {
        // The holder is passed as parent without attaching, so the view gets matching layout
        // params before addView attaches it.
        val view: View = LayoutInflater.from(context).inflate(viewID, contentHolder, false)
        contentHolder!!.addView(view)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClose -> {
                dismiss()
            }
        }
    }

    open fun initDialogViews() {
    }
}
