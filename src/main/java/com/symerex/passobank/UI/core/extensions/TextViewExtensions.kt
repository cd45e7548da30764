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
fun TextView.enableReadMore(fullText: String, maxLength: Int) {
        // Text at or under maxLength is shown as it is, with no link.
        if (fullText.length > maxLength) {
            addReadMore(fullText, maxLength)
        } else {
            setText(fullText)
        }
}

/**
 * View ekrani da sadece st kadar gorunuyor. Daha fazla ifadesine
 * bastiktan sonra butuncul bir haldede gorebiliyoruz.
 */
private fun TextView.addReadMore(fullText: String, maxLength: Int) {
    // maxLength must not exceed the text length, or substring throws. The caller guarantees this.
    val spannableString = SpannableString(fullText.substring(0, maxLength) + "... Daha Fazla")

    val clickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            // Tapping swaps to the full text. The two functions keep toggling each other through
            // their spans.
            addReadLess(fullText, maxLength)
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
private fun TextView.addReadLess(fullText: String, maxLength: Int) {
    val spannableString = SpannableString(fullText + " Daha Az")

    val clickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            addReadMore(fullText, maxLength)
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

private fun TextView.updateSpannableText(spannable: SpannableString, span: ClickableSpan, length: Int) {
    // The span covers the last `length` characters, so it must match the suffix appended by the
    // caller.
    spannable.setSpan(span, spannable.length - length, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = spannable
    // Without LinkMovementMethod, ClickableSpan taps are not delivered.
    movementMethod = LinkMovementMethod.getInstance()
}
