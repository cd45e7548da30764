/*
 * Inflates the photo-option layout inside the base dialog, hides its close icon and title, and
 * sends taps on the gallery, take-photo and cancel views to this dialog's onClick.
 */
package com.symerex.passobank.Feature.Camera.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.symerex.passobank.Feature.Camera.interfaces.PictureOptionListener
import com.symerex.passobank.Feature.Core.Base.BaseDialog
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.setClickListener

class PictureOptionDialog(context: Context) : BaseDialog(context) {

    var optionListener: PictureOptionListener? = null

    override fun initDialogViews() {
        addContentView(R.layout.dialog_photo_option)
        // The close icon is hidden but still in the layout, because cancel reuses its click
        // listener.
        findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
        findViewById<TextView>(R.id.dialogTitleText).visibility = View.GONE
        findViewById<View>(R.id.tvChooseFromGallery).setClickListener(this)
        findViewById<View>(R.id.tvTakePhoto).setClickListener(this)
        findViewById<View>(R.id.tvCancel).setClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tvTakePhoto, R.id.tvChooseFromGallery -> {}
            // callOnClick runs the hidden close icon's listener regardless of visibility, so
            // cancel behaves exactly like tapping close.
            R.id.tvCancel -> findViewById<ImageView>(R.id.ivClose).callOnClick()
            else -> super.onClick(v)
        }
    }
}
