/*
 * Lets the user enter a security question and its answer, checks both fields and posts them under
 * ASQ_COLLECT. The outcome goes to PassoBank.asqCollectCallBack. AsqHelper judges the reply: on
 * success the callback gets true and the screen closes without notifying the host. Leaving by back
 * reports false with the not-completed message.
 */
package com.symerex.passobank.Feature.Asq.Collect

import android.view.View
import com.google.gson.JsonObject
import com.symerex.common.CommonManager
import com.symerex.passobank.Feature.Asq.AsqHelper
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABButton
import com.symerex.passobank.UI.components.ABEditText
import com.symerex.passobank.UI.core.extensions.setClickListener

/**
 * Sets the user's security question and its answer; once saved it invokes
 * PassoBank.asqCollectCallBack with success and closes.
 */
class AsqCollectFragment : BaseFragment() {
    private lateinit var question: ABEditText
    private lateinit var answer: ABEditText

    override fun getLayoutResource(): Int = R.layout.fragment_asq_collect

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        baseActivity?.closeButtonVisibility = View.VISIBLE
        question = view.findViewById(R.id.question)
        answer = view.findViewById(R.id.answer)
        view.findViewById<ABButton>(R.id.btnDone).setClickListener { onDone() }
    }

    private fun onDone() {
        question.clearError()
        answer.clearError()
        // Only the first field whose validate fails is marked, so when both fail, only the
        // question shows the error.
        val invalid = listOf(question, answer).firstOrNull { !it.validate() }
        if (invalid != null) {
            invalid.error = getString(R.string.ags_error_invalid_answer_demography)
            return
        }
        showProgress()
        val request = JsonObject().apply {
            addProperty("question", question.text)
            addProperty("answer", answer.text)
        }
        // hideProgress runs before the activity check, so the spinner stops even when the fragment
        // has lost its activity. In that case the reply is dropped.
        CommonManager.networking?.postData("ASQ_COLLECT", request.toString()) { response ->
            hideProgress()
            // On an error reply AsqHelper shows the message, and a blocked code also reaches the
            // callback and closes the screen, so this branch runs only for a clean reply.
            if (AsqHelper.isSuccess(activity ?: return@postData, response, PassoBank.asqCollectCallBack)) {
                PassoBank.asqCollectCallBack?.invoke(true, "")
                AsqHelper.closeActivity(activity)
            }
        }
    }

    /**
     * Reports the abandoned collection to the flow as a false result with the not-completed text,
     * then returns false to the base fragment.
     */
    override fun onInterruptBackPress(): Boolean {
        PassoBank.asqCollectCallBack?.invoke(false, getString(R.string.asq_collect_not_completed))
        return false
    }
}
