package com.symerex.passobank.UI.core.extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.symerex.passobank.R

/**
 * Verilen metnin maxLength e denk gelen ifadesinden sonrasini
 * gizleyip daha fazla güncelleyen ClickableSpan ekliyor.
 * @param maxLength : Daha fazla butonundan once verinin gorunecek kadar
 *                      olan uzunluk bilgisi.
 */
fun TextView.enableReadMore(mText: String, maxLength: Int) {
        // Text at or under maxLength is shown as it is, with no link.
        if (mText.length > maxLength) {
            addReadMore(mText, maxLength)
        } else {
            setText(mText)
        }
}

/**
 * View ekrani da sadece st kadar gorunuyor. Daha fazla ifadesine
 * bastiktan sonra butuncul bir haldede gorebiliyoruz.
 */
private fun TextView.addReadMore(mText: String, maxLength: Int) {
    // maxLength must not exceed the text length, or substring throws. The caller guarantees this.
    val spannableString = SpannableString(mText.substring(0, maxLength) + "... Daha Fazla")

    val clickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            // Tapping swaps to the full text. The two functions keep toggling each other through
            // their spans.
            addReadLess(mText, maxLength)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            this@addReadMore.updateClickableText(ds)
        }
    }
    // 10 is the length of "Daha Fazla", so only those words are clickable, not the "... ".
    updateSpannableText(spannableString, clickableSpan, 10)
}

/**
 * Daha fazla ifadesine basildikdan sonra verinin tamamini gorup.
 * Daha Az ifadesine basildiginda verinin gorunen kısmına donuyor.
 */
private fun TextView.addReadLess(mText: String, maxLength: Int) {
    val spannableString = SpannableString(mText + " Daha Az")

    val clickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            addReadMore(mText, maxLength)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            this@addReadLess.updateClickableText(ds)
        }
    }
    // 7 is the length of "Daha Az".
    this@addReadLess.updateSpannableText(spannableString, clickableSpan, 7)
}

private fun TextView.updateClickableText(ds: TextPaint) {
    ds.isUnderlineText = true
    ds.color = ResourcesCompat.getColor(resources, R.color.blue_text_color, null)
}

private fun TextView.updateSpannableText(ss: SpannableString, span: ClickableSpan, length: Int) {
    // The span covers the last `length` characters, so it must match the suffix appended by the
    // caller.
    ss.setSpan(span, ss.length - length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = ss
    // Without LinkMovementMethod, ClickableSpan taps are not delivered.
    movementMethod = LinkMovementMethod.getInstance()
}
