/*
 * Routes a security-question status to the next step of a change. Active goes to confirmation,
 * Blocked to block removal, and Closed ends with a failure message. Any other status does nothing
 * and leaves the callback uncalled.
 */
package com.symerex.passobank.Security

import android.os.Handler
import com.symerex.passobank.Feature.Core.Model.AsqStatus
import com.symerex.passobank.PassoBank

internal class ChangeAsqFlowStatusListener(val context: PassoBank.PassoContext, val callback: (Boolean, String) -> Unit) : (AsqStatus) -> Unit
{
    override fun invoke(asqStatus: AsqStatus)
    {
        val runnable = object : Runnable
        {
            override fun run()
            {
                when (asqStatus)
                {
                    AsqStatus.Active ->
                    {
                        SecurityProvider.asqConfirm(context, ChangeAsqConfirmListener(context, callback))
                    }
                    AsqStatus.Closed ->
                    {
                        callback(false, "Alternatif Güvenlik Sorusu mevcut değil.")
                    }
                    AsqStatus.Blocked ->
                    {
                        SecurityProvider.asqRemoveBlock(context, ChangeAsqRemoveBlockListener(context, callback))
                    }
                    else ->
                    {
                    }
                }
            }
        }
        // Handler() binds to the calling thread's Looper, so invoke must run on a Looper thread;
        // the chosen step starts 750 ms later.
        Handler().postDelayed(runnable, 750)
    }
}
