/*
 * Encodes the selected card's full number as a 400 by 400 QR bitmap so a payer can scan it, and
 * titles the screen with the masked number.
 */
package com.symerex.passobank.Feature.Qr.view

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.R

/** Getting money with QR: shows the chosen card's QR code for the payer to scan. */
class QrGetMoneyFragment : BaseFragment() {

    override fun getLayoutResource(): Int = R.layout.fragment_qr_get_money

    override fun initViewsOnCreateView(view: View) {
        super.initViewsOnCreateView(view)
        val card = requireArguments().getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card
        view.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.qr_get_money_message, card.maskedCardNo)
        val matrix = QRCodeWriter().encode(card.cardNo, BarcodeFormat.QR_CODE, 400, 400)
        // Fills the pixels row by row: index i maps to x = i % width and y = i / width. With a
        // width of 400, index 401 is x 1 on row 1.
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE }
        view.findViewById<ImageView>(R.id.qrImageView).setImageBitmap(Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888))
    }
}
