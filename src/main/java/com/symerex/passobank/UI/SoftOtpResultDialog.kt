/*
 * Shows a full-screen, non-cancelable dialog with fixed Turkish text confirming that the device
 * was paired. The dialog closes only through its single button, which runs the optional callback
 * before dismissing.
 */
package com.symerex.passobank.UI

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABButton
import com.symerex.passobank.UI.core.extensions.setClickListener
import android.widget.TextView

class SoftOtpResultDialog
    (context: Context, var callback: (() -> Unit)? = null): Dialog(
        context,
    android.R.style.Theme_Translucent_NoTitleBar) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_soft_otp_result)
        setCancelable(false)

        // statusBarColor exists from API 21, and the window must draw system bar backgrounds for
        // the gray color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.statusBarColor = ResourcesCompat.getColor(context.resources, R.color.colorGray, null)
        }

        // Texts set here replace whatever the layout defines for these views.
        findViewById<TextView>(R.id.tv_sub_title).text = "Passo Mobil’i artık bu cihazdan sadece siz kullanabilirsiniz!"
        findViewById<TextView>(R.id.tv_content).text = "Cihazınız Passo Mobil ile eşleştirildi.\n\nArtık sadece şifre ile uygulamaya giriş yaparak tüm işlemleri yapabilirsiniz.\n\nUygulamaya eşleşmiş cihazlarınızı Hesabım > Profilim > Cihazlarım ekranından görüntüleyebilir ve kaldırabilirsiniz.\n\nCihazınızın kaybolması ya da çalınması halinde 0850 000 00 00 numaralı Passolig İletişim Merkezimize mutlaka bilgi veriniz."

        findViewById<ABButton>(R.id.btnDone).setClickListener {
            // The callback runs before dismiss, so the caller acts while the dialog is still
            // showing.
            callback?.invoke()
            dismiss()
        }
    }

}
