/*
 * Shows the user's security question, fetched from ASQ_GET_QUESTION as soon as the views exist,
 * and posts the typed answer under ASQ_CONFIRM. Both replies pass through AsqHelper.isSuccess. An
 * error therefore shows its message, and a blocked-question code reaches
 * PassoBank.asqConfirmCallBack before the screen closes. A right answer invokes the callback with
 * true and closes without notifying the host; backing out reports false.
 */
package com.symerex.passobank.Feature.Asq.Confirm

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.JsonObject
import com.symerex.common.CommonManager
import com.symerex.common.data.utils.GsonProvider
import com.symerex.passobank.Feature.Asq.AsqHelper
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.AsqBlockQuestion
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABButton
import com.symerex.passobank.UI.components.ABEditText
import com.symerex.passobank.UI.core.extensions.setClickListener

/**
 * Asks the user's security question; a right answer invokes PassoBank.asqConfirmCallBack with
 * success and closes. Too many wrong answers block the question (AsqHelper passes the code on).
 */
class AsqConfirmFragment : BaseFragment() {
    private lateinit var questionText: AppCompatTextView
    private lateinit var answer: ABEditText

    override fun getLayoutResource(): Int = R.layout.fragment_asq_confirm

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        baseActivity?.closeButtonVisibility = View.VISIBLE
        questionText = view.findViewById(R.id.questionText)
        answer = view.findViewById(R.id.answer)
        view.findViewById<ABButton>(R.id.btnDone).setClickListener { onDone() }
        // The question is fetched once each time the view is created. The progress shown here is
        // hidden when the reply arrives, whatever the reply is.
        showProgress()
        CommonManager.networking?.postData("ASQ_GET_QUESTION") { response ->
            hideProgress()
            if (AsqHelper.isSuccess(activity ?: return@postData, response, PassoBank.asqConfirmCallBack))
                // Only a reply without an error code is parsed as an AsqBlockQuestion. Until then
                // the question text stays as the layout sets it.
                questionText.text = GsonProvider.gson.fromJson(response, AsqBlockQuestion::class.java).question
        }
    }

    private fun onDone() {
        answer.clearError()
        // An answer that fails validate is marked with the error and nothing is sent.
        if (!answer.validate()) {
            answer.error = getString(R.string.ags_error_invalid_answer_demography)
            return
        }
        showProgress()
        val request = JsonObject().apply { addProperty("answer", answer.text) }
        CommonManager.networking?.postData("ASQ_CONFIRM", request.toString()) { response ->
            hideProgress()
            // If the fragment has no activity when the reply arrives, the reply is dropped after
            // the progress is hidden.
            if (AsqHelper.isSuccess(activity ?: return@postData, response, PassoBank.asqConfirmCallBack)) {
                PassoBank.asqConfirmCallBack?.invoke(true, "")
                AsqHelper.closeActivity(activity)
            }
        }
    }

    /**
     * Reports the abandoned confirmation to the flow as a false result with the not-completed
     * text, then returns false to the base fragment.
     */
    override fun onInterruptBackPress(): Boolean {
        PassoBank.asqConfirmCallBack?.invoke(false, getString(R.string.asq_confirm_not_completed))
        return false
    }
}
