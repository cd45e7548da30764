/*
 * Runs the e-pin purchase from start through a purchase and a second, refused one. Before start,
 * the test sets the client settings, initialises CommonManager and SharedPrefHelper, and gives the
 * networking layer the same token that start receives. The flow is: notice dialog accepted,
 * container built from the recorded intent, device activated for soft OTP, a game picked, a
 * product picked, then buy. The stock is read from EPinBackend's own JSON, so a purchase shows
 * there directly. rows waits for a filled list, titles reads each row's title, and buy returns the
 * dialog message after dismissing it.
 */
package com.symerex.passobank.Feature.Payment

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.symerex.await
import com.symerex.common.CommonManager
import com.symerex.common.data.models.Error
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.SoftOtp.SoftOtpProvider
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.UI.SoftOtpResultDialog
import com.symerex.passobank.stubs.EPinBackend
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.softotp.data.utils.LocationProvider
import com.symerex.stubs.ShadowLocationServices
import com.symerex.stubs.SymerexBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The e-pin purchase from the SDK's start: notice, games, products, pay with soft OTP. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp", shadows = [ShadowLocationServices::class])
class EPinPaymentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = SymerexBackend()
    private val passo = PassoBankBackend(backend)
    private val epin = EPinBackend(passo)

    @After
    fun tearDown() = backend.close()

    private fun <T> waitFor(get: () -> T?): T = com.symerex.waitFor({ backend.received }, get)

    /**
     * Only a dialog that is still showing, and only an AlertDialog; anything else gives null.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as? AlertDialog

    private fun message() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Waits until the list exists and has laid-out children, since an empty list offers nothing to
     * read or click.
     */
    private fun Activity.rows(id: Int) = waitFor { findViewById<RecyclerView>(id)?.takeIf { it.childCount > 0 } }

    private fun RecyclerView.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.titleTextView).text.toString() }

    private fun Activity.buy(quantity: String): String {
        // Clearing Robolectric's recorded dialogs means waitFor cannot return the previous
        // purchase's message.
        ShadowDialog.reset()
        findViewById<EditText>(R.id.quantityEditText).setText(quantity)
        findViewById<View>(R.id.buyButton).performClick()
        // The dialog is dismissed before returning, so the next buy starts with no dialog showing.
        return waitFor { message() }.also { dialog()!!.dismiss() }
    }

    @Test
    fun buysAPinAfterSoftOtpAndTheStockDrops() {
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        System.setProperty("symerex.clientId", "pellanex-android")
        System.setProperty("symerex.clientSecret", "pellanex-android-secret")
        System.setProperty(ApiClient.BASE_URL_SETTING, passo.baseUrl)
        // A fresh LocationProvider is installed. The ShadowLocationServices named in @Config
        // stands behind the platform location calls.
        LocationProvider.instance = LocationProvider()
        // await turns the callback-style init into a return value. A null Error means init
        // succeeded.
        assertNull(await<Error?> { CommonManager.init(app, it) })
        SharedPrefHelper.init(app)
        // The !! fails the test if init left networking unset. The token matches the one passed to
        // start.
        CommonManager.networking!!.accessToken = "user-token-1001"
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PassoBank.getInstance().start(PassoBank.PassoContext().apply { context = host; actionType = ActionType.Epin; token = "user-token-1001" })
        // the notice first, then the games
        assert(waitFor { message() }.contains("yasa dışı bahis"))
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The container intent appears only after the notice is accepted.
        val screen = Robolectric.buildActivity(PassoContainerActivity::class.java, waitFor { shadowOf(app).nextStartedActivity }).setup().get()
        // this device answers the purchase's soft OTP
        SoftOtpProvider.activateDevice(screen, "user-token-1001", "fcm-1") {}
        // Activation shows a SoftOtpResultDialog, and its Done button is pressed before the lists
        // are used.
        waitFor { ShadowDialog.getLatestDialog() as? SoftOtpResultDialog }.findViewById<View>(R.id.btnDone).performClick()

        val games = screen.rows(R.id.categoryListView)
        assertEquals(listOf("Oyun Altını", "Kart Oyunu"), games.titles())
        // Index 0 is the first game, with the title listed first above.
        games.getChildAt(0).findViewById<View>(R.id.item_click).performClick()
        // the product out of stock is not offered
        val products = screen.rows(R.id.productListView)
        assertEquals(listOf("100 Altın"), products.titles())
        products.getChildAt(0).findViewById<View>(R.id.item_click).performClick()
        waitFor { screen.findViewById<Spinner>(R.id.cardSpinner)?.adapter }
        assertEquals("Fiyat: 25,00 TL", screen.findViewById<TextView>(R.id.priceTextView).text.toString())
        assertEquals("0555 111 22 33", screen.findViewById<TextView>(R.id.phoneTextView).text.toString())

        // A purchase of 2 must produce a two-line message.
        assertEquals(2, screen.buy("2").lines().size)
        val gold = epin.categories[0].asJsonObject.getAsJsonArray("products")[0].asJsonObject
        // After buying 2, the backend's stock for this product reads 1.
        assertEquals(1, gold["stock"].asInt)
        // 2 is more than the 1 left, so the purchase is refused with this message.
        assertEquals("Yeterli stok bulunmamaktadır.", screen.buy("2"))
        // The refused purchase leaves the stock at 1.
        assertEquals(1, gold["stock"].asInt)

        // a game with no image lists its products too
        screen.onBackPressed()
        // Two backs go from the product screen through the product list to the games.
        screen.onBackPressed()
        screen.rows(R.id.categoryListView).getChildAt(1).findViewById<View>(R.id.item_click).performClick()
        assertEquals(listOf("50 Jeton"), screen.rows(R.id.productListView).titles())
    }
}
