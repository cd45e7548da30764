/*
 * Lifts a block on the user through one of two checks: two letters of a demographic answer, or
 * card number, CVV and PIN. A ViewFlipper holds the choice screen at child 0, the demographic form
 * at child 1 and the card form at child 2. Picking the demographic form fetches a question with
 * ASQ_GET_SECURITY_INFORMATION and keeps it in question, which the later submit reads for its id.
 * Both forms post JSON to ASQ_REMOVE_BLOCK. On success PassoBank.asqRemoveBlockCallBack gets true
 * and the activity closes, while backing out of the choice screen reports false.
 */
package com.symerex.passobank.Feature.Asq.Demography

import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.ViewFlipper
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
import com.symerex.passobank.UI.core.base.ABEditTextMaskType
import com.symerex.passobank.UI.core.extensions.setClickListener

class AsqRemoveBlockFragment : BaseFragment() {
    private lateinit var flipper: ViewFlipper
    private lateinit var btnSelectDemography: ABButton
    private lateinit var btnSelectCard: ABButton
    private lateinit var cardNo: ABEditText
    private lateinit var cardCvv: ABEditText
    private lateinit var cardPin: ABEditText
    private lateinit var demographyQuestion: AppCompatTextView
    private lateinit var firstCharAnswer: ABEditText
    private lateinit var secondCharAnswer: ABEditText
    private lateinit var doneDemographyButton: ABButton
    private lateinit var doneCardButton: ABButton
    /**
     * Set only by a successful getQuestion; onDoneClickedDemography reads its questionId, which is
     * sent as the string "null" if no question has arrived yet.
     */
    private var question: AsqBlockQuestion? = null

    override fun getLayoutResource(): Int {
        return R.layout.fragment_asq_remove_block
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        baseActivity?.setToolbarBgDrawable(R.color.toolbar_color)
        // The choice screen starts with only the close button; the back button appears once a form
        // is shown and hides again when onInterruptBackPress returns to child 0.
        baseActivity?.backButtonVisibility = View.GONE
        baseActivity?.closeButtonVisibility = View.VISIBLE
        flipper = view.findViewById(R.id.block_flipper)
        flipper.setInAnimation(context, android.R.anim.slide_in_left)
        flipper.setOutAnimation(context, android.R.anim.slide_out_right)

        btnSelectDemography = view.findViewById(R.id.removeSelectionDemography)
        btnSelectCard = view.findViewById(R.id.removeSelectionCard)

        cardNo = view.findViewById(R.id.answerCardNo)
        cardCvv = view.findViewById(R.id.answerCvv)
        cardPin = view.findViewById(R.id.answerPin)
        doneCardButton = view.findViewById(R.id.btnDoneCard)
        cardNo.run {
            inputType = InputType.TYPE_CLASS_NUMBER
            isRequired = true
            mask = ABEditTextMaskType.CREDIT_CARD.mask
            // minLength equals the full mask length, so a partly typed card number should not pass
            // validate.
            minLength = ABEditTextMaskType.CREDIT_CARD.mask.length
        }
        cardCvv.run {
            isRequired = true
            inputType = InputType.TYPE_CLASS_NUMBER
            mask = ABEditTextMaskType.CVV.mask
            // A CVV needs at least 3 digits under its mask.
            minLength = 3

        }
        cardPin.run {
            inputType = InputType.TYPE_CLASS_NUMBER
            // Equal min and max lengths require a PIN of exactly 4 digits.
            minLength = 4
            maxLength = 4
            isRequired = true
        }

        demographyQuestion = view.findViewById(R.id.questionText)
        firstCharAnswer = view.findViewById(R.id.answer1)
        secondCharAnswer = view.findViewById(R.id.answer2)
        firstCharAnswer.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        secondCharAnswer.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        // The AllCaps filter uppercases each typed letter, while the cap-sentences input type only
        // asks the keyboard to capitalise.
        firstCharAnswer.setFilters(arrayOf<InputFilter>(InputFilter.AllCaps()))
        secondCharAnswer.setFilters(arrayOf<InputFilter>(InputFilter.AllCaps()))
        doneDemographyButton = view.findViewById(R.id.btnDoneDemography)

        btnSelectDemography.setClickListener { onSelectDemography() }
        btnSelectCard.setClickListener { onSelectCard() }
        doneDemographyButton.setClickListener { onDoneClickedDemography() }
        doneCardButton.setClickListener { onDoneClickedCard() }
    }

    private fun onSelectDemography() {
        // The question is fetched again on every selection, so the text and placeholders always
        // match the latest question.
        flipper.displayedChild = 1
        baseActivity?.backButtonVisibility = View.VISIBLE
        getQuestion()
    }

    private fun onSelectCard() {
        flipper.displayedChild = 2
        baseActivity?.backButtonVisibility = View.VISIBLE
    }

    private fun onDoneClickedCard() {
        cardNo.clearError()
        cardCvv.clearError()
        cardPin.clearError()
        // Fields are checked in order, and the chain stops at the first failure, so only one field
        // shows an error and takes focus.
        if (!cardNo.validate()) {
            cardNo.error = getErrorString()
            cardNo.requestFocus()
        }  else if (!cardCvv.validate()) {
            cardCvv.error = getErrorString()
            cardCvv.requestFocus()
        } else if (!cardPin.validate()) {
            cardPin.error = getErrorString()
            cardPin.requestFocus()
        } else {
            // The three field values are placed between quotes in hand-built JSON with
            // verificationType set to Card.
            saveDemographyAnswer(
                "{\"verificationType\" : \"Card\"," +
                        "\"cardNumber\": \"" + cardNo.text + "\"," +
                        "\"cardCvv\" : \"" + cardCvv.text + "\"," +
                        "\"cardPin\" : \"" + cardPin.text + "\"" +
                        "}"
            )
        }
    }

    private fun getQuestion() {
        showProgress()
        CommonManager.networking?.postData("ASQ_GET_SECURITY_INFORMATION") { response ->
            if (AsqHelper.isSuccess(activity ?: return@postData, response, PassoBank.asqRemoveBlockCallBack)) {
                val question = GsonProvider.gson.fromJson(response, AsqBlockQuestion::class.java)
                this.question = question
                demographyQuestion.text = question.question
                // A firstIndex of 3 gives the placeholder "3. Harf", naming which letter of the
                // answer goes in each box.
                firstCharAnswer.placeholder = "${question.firstIndex}. Harf"
                secondCharAnswer.placeholder = "${question.secondIndex}. Harf"

            }
            // On a failed check the progress is still hidden and the form stays up without
            // question text.
            hideProgress()
        }
    }

    private fun onDoneClickedDemography() {
        firstCharAnswer.clearError()
        secondCharAnswer.clearError()
        val firstChar: String = firstCharAnswer.text
        val secondChar: String = secondCharAnswer.text

        // Each box is checked only for being empty, and the first empty box gets the error.
        if (firstChar.isEmpty()) {
            firstCharAnswer.error = getErrorString()
        } else if (secondChar.isEmpty()) {
            secondCharAnswer.error = getErrorString()
        } else {
            val request = JsonObject().apply {
                addProperty("verificationType", "Demographic")
                addProperty("demographicQuestionId", question?.questionId.toString())
                addProperty("demographicAnswerFirstChar", firstChar)
                addProperty("demographicAnswerSecondChar", secondChar)
            }
            saveDemographyAnswer(request.toString())
        }
    }

    private fun getErrorString(): String {
        return getString(R.string.ags_error_invalid_answer_demography)
    }

    private fun saveDemographyAnswer(request: String) {
        showProgress()
        CommonManager.networking?.postData("ASQ_REMOVE_BLOCK", request) { response ->
            hideProgress()
            if (AsqHelper.isSuccess(activity ?: return@postData, response, PassoBank.asqRemoveBlockCallBack)) {
                onSuccess()
            }
        }
    }

    private fun onSuccess() {
        // Reports success with an empty message before closing the activity.
        PassoBank.asqRemoveBlockCallBack?.invoke(true, "");
        AsqHelper.closeActivity(activity)
    }

    override fun onInterruptBackPress(): Boolean {
        // From a form, back returns to the choice screen and consumes the press. From the choice
        // screen it reports failure with a message and returns false, leaving the press to the
        // base handling.
        return if (flipper.displayedChild != 0) {
            flipper.setDisplayedChild(0)
            baseActivity?.backButtonVisibility = View.GONE
            true
        } else {
            PassoBank.asqRemoveBlockCallBack?.invoke(false, "Bloke kaldırma işlemi tamamlanamadı.");
            false
        }
    }
}
