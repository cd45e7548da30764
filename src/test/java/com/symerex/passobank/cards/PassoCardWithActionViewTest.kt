package com.symerex.passobank.cards

import android.app.Activity
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Utils.NavigationManager
import com.symerex.passobank.R
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.UI.components.PassoCardWithActionView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J11: a card row's top-up and Visa shortcuts open the container at the top-up screen. */
@RunWith(RobolectricTestRunner::class)
class PassoCardWithActionViewTest {
    private fun card(number: String) = Gson().fromJson(JsonParser.parseString(File("stubs/data/passobank.json").readText()).asJsonObject
        .getAsJsonObject("cards").getAsJsonArray("1001").first { it.asJsonObject["CardNo"].asString == number }, Card::class.java)

    @Test
    fun activePrepaidCardOffersTopupAndVisaACreditCardNeither() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val credit = PassoCardWithActionView(host, card("5400003333334444")).apply { addPassoCardsActions(card!!, NavigationManager(host)) }
        assertEquals(listOf(View.GONE, View.GONE), listOf(credit.topupLayout!!.visibility, credit.visaLayout!!.visibility))

        val prepaid = PassoCardWithActionView(host, card("5400001111112222")).apply { addPassoCardsActions(card!!, NavigationManager(host)) }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(prepaid.topupLayout!!.visibility, prepaid.visaLayout!!.visibility))
        prepaid.visaLayout!!.performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PassoContainerActivity::class.java.name, intent.component!!.className)
        assertEquals(R.id.topupFragment, intent.getSerializableExtra("StartDestination"))
        assertEquals(ActionType.Visa, intent.getSerializableExtra("PASSOBANK_ACTION_TYPE_BUNDLE_KEY"))
    }
}
