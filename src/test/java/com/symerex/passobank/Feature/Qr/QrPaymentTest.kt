/*
 * Exercises QR pay and QR get money. setUp points the SDK at the local backend and grants camera
 * and storage permissions. open starts the SDK as user 1002, checks that the container starts on
 * the QR start screen and presses its OK button. screen returns the nav host's current child
 * fragment, and await polls until that fragment has the wanted type. qrImage draws a real QR code
 * with ZXing, so the scanner code must decode it from pixels, either from a gallery file or from a
 * camera frame. The backend's payments, card limits and favourites are read directly to check each
 * outcome.
 */
package com.symerex.passobank.Feature.Qr

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Qr.view.QRCodeScanFragment
import com.symerex.passobank.Feature.Qr.view.QrAmountFragment
import com.symerex.passobank.Feature.Qr.view.QrApproveTransactionFragment
import com.symerex.passobank.Feature.Qr.view.QrGetMoneyFragment
import com.symerex.passobank.Feature.Qr.view.QrResultFragment
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.passobank.stubs.QrBackend
import com.symerex.stubs.SymerexBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** QR pay and QR get money from the SDK's start, against the stand-in backend (user 1002: one debit card, 80 TL). */
@RunWith(RobolectricTestRunner::class)
class QrPaymentTest {
    private val backend = SymerexBackend()
    private val passo = PassoBankBackend(backend)
    private val qr = QrBackend(passo)
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        System.setProperty(ApiClient.BASE_URL_SETTING, passo.baseUrl)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = backend.close()

    /**
     * A local loop instead of the shared helper. Each round moves the looper clock 100 ms before
     * checking, so delayed posts fire too, within 10 s of wall-clock time.
     */
    private fun <T> waitFor(get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            get()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("nothing happened: ${backend.received} ${dialogText()}")
    }

    private fun dialogText() = (ShadowDialog.getLatestDialog() as AlertDialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The host starts the SDK; its container opens on the action's first screen (the QR start screen the first time). */
    private fun open(action: ActionType): PassoContainerActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PassoBank.getInstance().start(PassoBank.PassoContext().apply { context = host; actionType = action; token = "user-token-1002" })
        val intent = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(R.id.qrStartFragment, intent.getSerializableExtra("StartDestination"))
        val activity = Robolectric.buildActivity(PassoContainerActivity::class.java, intent).setup().get()
        // Clicks the start screen's OK button once it exists, which leads on to the action's own
        // screen.
        waitFor { screen(activity)?.view?.findViewById<Button>(R.id.okButton) }.performClick()
        return activity
    }

    /**
     * The nav host's child fragment manager holds the destinations, and the last fragment in its
     * list is the screen in front.
     */
    private fun screen(activity: PassoContainerActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.mNavHostFragment)?.childFragmentManager?.fragments?.lastOrNull()

    /**
     * reified lets the is-check against T run inside the polling lambda.
     */
    private inline fun <reified T : Fragment> await(activity: PassoContainerActivity): T = waitFor { screen(activity) as? T }

    private fun qrImage(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        // Row-major order: x is it % 300 and y is it / 300. For example, pixel 301 is x 1, y 1,
        // black when the matrix bit there is set.
        val pixels = IntArray(300 * 300) { if (matrix[it % 300, it / 300]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888)
    }

    private fun text(fragment: Fragment, id: Int) = fragment.view!!.findViewById<TextView>(id).text.toString()

    private fun favourites(scan: QRCodeScanFragment): RecyclerView {
        val list = waitFor { scan.recyclerViewFavorites.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        // Measuring and laying out at 1080×1500 makes the RecyclerView create its child views.
        // Without this, getChildAt and findViewHolderForAdapterPosition find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1500)
        return list
    }

    @Test
    fun galleryImagePaysTheMerchantFromTheCardAndIsKeptAsFavourite() {
        val activity = open(ActionType.SendMoneyWithQR)
        val scan = await<QRCodeScanFragment>(activity)
        val file = File(app.cacheDir, "qr.png").apply { outputStream().use { qrImage("QR-STADIUM-BUFFET-0001").compress(Bitmap.CompressFormat.PNG, 100, it) } }
        scan.onActivityResult(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        val approve = await<QrApproveTransactionFragment>(activity)
        // The pay button is waited for until it becomes visible, which happens once the
        // transaction details have loaded.
        val pay = waitFor { approve.view!!.findViewById<Button>(R.id.btnOk).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("STADYUM BÜFE", text(approve, R.id.tvReceiverName))
        assertEquals(25.5.convertToMoney(), text(approve, R.id.tvPaymentAmount))
        pay.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val result = await<QrResultFragment>(activity)
        // single fails unless exactly one payment reached the backend; that payment must carry
        // PaymentType 04.
        assertEquals("04", qr.payments.single()["PaymentType"].asString)
        // The card's limit drops by the amount paid: 80 − 25.5 = 54.5.
        assertEquals(54.5, passo.cards["1002"]!![0].asJsonObject["CardAvailableLimit"].asDouble, 0.001)
        assertEquals(app.getString(R.string.qr_payment_success, "STADYUM BÜFE", 25.5.convertToMoney()), text(result, R.id.messageView))
        waitFor { result.view!!.findViewById<Button>(R.id.saveCardButton).takeIf { it.isShown } }.performClick()
        // Saving adds one favourite to the one user 1002 already has, so the count becomes 2.
        waitFor { qr.favourites["1002"]!!.takeIf { it.size() == 2 } }
    }

    @Test
    fun scannedFramesUnknownCodeAndAmountEntry() {
        val activity = open(ActionType.SendMoneyWithQR)
        val scan = await<QRCodeScanFragment>(activity)
        // scannerView is null until the camera view exists. onFrame feeds the bitmap in as a
        // camera frame.
        waitFor { scan.scannerView }.onFrame(qrImage("QR-NO-SUCH-SHOP"))
        waitFor { dialogText()?.takeIf { it == "QR kod tanımlı bir işyerine ait değil." } }

        scan.scannerView!!.performClick()
        scan.scannerView!!.onFrame(qrImage("QR-FAN-SHOP-0002"))
        // This code leads to the amount screen, where 30 is entered before the approval screen.
        val amount = await<QrAmountFragment>(activity)
        amount.view!!.findViewById<EditText>(R.id.amountView).setText("30")
        amount.view!!.findViewById<Button>(R.id.okButton).performClick()
        val approve = await<QrApproveTransactionFragment>(activity)
        assertEquals("TARAFTAR MAĞAZASI", text(approve, R.id.tvReceiverName))
        assertEquals(30.0.convertToMoney(), text(approve, R.id.tvPaymentAmount))
    }

    @Test
    fun favouriteIsReusedThenSwipedAway() {
        val activity = open(ActionType.SendMoneyWithQR)
        // await infers QRCodeScanFragment from the parameter type of favourites.
        favourites(await(activity)).getChildAt(0).performClick()
        val approve = await<QrApproveTransactionFragment>(activity)
        assertEquals("OTOPARK A.Ş.", text(approve, R.id.tvReceiverName))

        activity.onBackPressed()
        val list = favourites(await(activity))
        // The ItemTouchHelper is attached as item decoration 0. Its private mCallback is read by
        // reflection so that onSwiped can be called directly, simulating a left swipe.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(list.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        waitFor { dialogText()?.takeIf { it == app.getString(R.string.favorite_qr_delete_success) } }
        // The favourite is already gone from the backend while the success dialog is still open.
        assertEquals(0, qr.favourites["1002"]!!.size())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismissing the success dialog must leave the container running, with an empty favourites
        // list.
        assertFalse(activity.isFinishing)
        assertEquals(0, (screen(activity) as QRCodeScanFragment).recyclerViewFavorites.adapter!!.itemCount)
    }

    @Test
    fun getMoneyShowsTheCardsCode() {
        val screen = await<QrGetMoneyFragment>(open(ActionType.ReceiveMoneyWithQR))
        // A drawable on the image view shows that a QR code was drawn for the card.
        assertNotNull(screen.view!!.findViewById<ImageView>(R.id.qrImageView).drawable)
    }
}
