/*
 * Invisible trampoline activity started when a push is opened. When the intent has extras, an OPEN
 * action is stored as JSON under "wpo", and the intent is handed to the push action executor on
 * the IO dispatcher. The activity then finishes at once, with or without extras.
 */
package com.obsalio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ObsalioActivityPushDoNothing : Activity() {
    private val storage = NMSDKModule.storage
    private val gson: Gson = GsonUtil.gsonForStorage()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent?.extras != null) {
            if (intent.action == "com.obsalio.push.intent.OPEN") {
                storage.put("wpo", gson.toJson(PushBundleReader.pushObject(intent.extras)))
            }

            // A fresh scope not tied to this activity lets the work outlive finish();
            // applicationContext avoids holding the finished activity.
            CoroutineScope(Dispatchers.IO).launch {
                NMPushActionUtil.executePush(applicationContext, intent)
            }
        }
        finish()
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            // NEW_TASK allows launching from non-activity contexts such as receivers or services.
            return Intent(context, ObsalioActivityPushDoNothing::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
