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
                        val confirmCallback = ChangeAsqConfirmListener(context, callback)
                        SecurityProvider.asqConfirm(context, confirmCallback)
                    }
                    AsqStatus.Closed ->
                    {
                        callback(false, "Alternatif Güvenlik Sorusu mevcut değil.")
                    }
                    AsqStatus.Blocked ->
                    {
                        val removeBlockCallback = ChangeAsqRemoveBlockListener(context, callback)
                        SecurityProvider.asqRemoveBlock(context, removeBlockCallback)
                    }
                    else ->
                    {
                    }
                }
            }
        }
        val handler = Handler()
        handler.postDelayed(runnable, 750)
    }
}
