package com.symerex.passobank.cards

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.R
import com.symerex.passobank.stubs.CardPaymentsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** P12 saved cards, P13 the Visa fee paid with the Passolig card. */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    private val sdk = CardScreens()
    private val payments = CardPaymentsBackend(sdk.passo).apply { passoFeatures = sdk.features.cards }

    @After
    fun tearDown() {
        payments.close()
        sdk.close()
    }

    private fun card(customer: String, number: String) = sdk.passo.cards.getValue(customer).map { it.asJsonObject }.first { it["CardNo"].asString == number }

    @Test
    fun savedCardsAreListedAndDeleted() {
        val screen = sdk.start(ActionType.CardStorage)
        sdk.shows(screen, "540667******5403")
        val list = screen.findViewById<RecyclerView>(R.id.savedCardRecyclerView)
        sdk.tap(list.getChildAt(0), "Sil")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        sdk.waitFor { list.childCount.takeIf { it == 1 } }
        assertEquals(listOf("tok-1001-2"), payments.savedCards.getValue("1001").map { it.asJsonObject["Token"].asString })
    }

    @Test
    fun visaFeeIsPaidWithThePassoligCardOnlyWhenItsLimitCoversIt() {
        val prepaid = card("1001", "5400001111112222")
        prepaid.addProperty("CardAvailableLimit", 30.0)
        var screen = sdk.start(ActionType.Visa)
        sdk.shows(screen, "435508******4358")
        // the Passolig card shows in the payment list as its balance rows
        assertNull(CardScreens.find(screen.findViewById<View>(R.id.savedCardsView), "Kullanılabilir Bakiye"))

        prepaid.addProperty("CardAvailableLimit", 350.75)
        screen = sdk.start(ActionType.Visa)
        sdk.shows(screen.findViewById<View>(R.id.savedCardsView), "Kullanılabilir Bakiye")
        sdk.tap(screen, "Devam")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        sdk.shows(screen, "Kartınızın süresi başarıyla uzatıldı.")
        assertEquals(310.75, prepaid["Balance"].asDouble, 0.001)
    }
}
