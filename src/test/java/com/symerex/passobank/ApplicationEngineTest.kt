/*
 * Drives the card SDK's server-driven application flows end to end under Robolectric. Each test
 * starts PassoBank with an ActionType, follows the PassoContainerActivity it launches, finds form
 * components by formFieldName, fills them, and checks the screen, the recorded application values
 * and the result the delegate reports. setUp chains SymerexBackend, PassoBankBackend,
 * CreditBackend and PhotoBackend together, and collects each passoBankDidFinish call into
 * finished. Network answers arrive asynchronously, so every step polls the main looper until its
 * condition holds. Private helpers chain the card application's steps in order: card type, photo,
 * address, SMS and close.
 */
package com.symerex.passobank

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.widget.ViewFlipper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.SDKResultParameter
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.Network.Client.Interfaces.PassoBankDelegate
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.UI.components.ABKeyValueTextView
import com.symerex.passobank.UI.components.ABListPickerDialog
import com.symerex.passobank.UI.components.ABNumberEditText
import com.symerex.passobank.UI.components.ABRowGroup
import com.symerex.passobank.UI.components.ABSwitch
import com.symerex.passobank.UI.core.SmsCodeReader
import com.symerex.passobank.UI.core.extensions.getCodeFromSms
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.gson.JsonParser
import com.symerex.passobank.UI.core.base.MBaseInput
import com.symerex.passobank.cards.CardScreens
import com.symerex.passobank.stubs.CreditBackend
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.passobank.stubs.PhotoBackend
import com.symerex.stubs.ApplicationFlows
import com.symerex.stubs.SymerexBackend
import com.obsalio.stubs.PushApiServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

/** Server-driven application flows through the card SDK's start, against the application stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApplicationEngineTest {
    /**
     * These are the default flows. Tests that register their own ApplicationFlows from an edited
     * seed read the application from that one instead.
     */
    private val flows = ApplicationFlows()
    private val backend = SymerexBackend()
    /**
     * Each finish adds a copy of the parameters the SDK passed. Tests call single() on this list,
     * which requires exactly one finish.
     */
    private val finished = ArrayList<HashMap<SDKResultParameter, String>>()
    /**
     * nextContainer reassigns this each time the SDK starts a new container activity.
     */
    private lateinit var controller: ActivityController<PassoContainerActivity>
    /**
     * Built in setUp from the chained backends; its photos map holds uploaded images as Base64,
     * keyed by customer number such as "1001".
     */
    private lateinit var photos: PhotoBackend

    @Before
    fun setUp() {
        flows.register(backend)
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        val passo = PassoBankBackend(backend)
        CreditBackend(passo).register()
        photos = PhotoBackend(passo, flows)
        // The SDK's API base URL is read from this system property, so it must be set before
        // start.
        System.setProperty(ApiClient.BASE_URL_SETTING, passo.baseUrl)
        // Camera and storage permissions are granted for the whole run, so the photo tests get
        // straight to the gallery chooser or camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // PassoBank is a singleton, so each test installs its own delegate, writing into its own
        // finished list.
        PassoBank.getInstance().delegate = object : PassoBankDelegate {
            override fun onAuthenticationFailure(authFailure: ErrorAction) {}
            override fun passoBankDidFinish(actionType: ActionType, params: HashMap<SDKResultParameter, String>) {
                finished += HashMap(params)
            }
        }
    }

    @After
    fun tearDown() = backend.close()

    companion object {
        // Shared by all tests in the class and started once, so push events from earlier tests may
        // still be in allEvents.
        lateinit var push: PushApiServer

        /** Before the app starts, so that its Obsalio.init sends the SDK's analytics events to the push stand-in. */
        @BeforeClass
        @JvmStatic
        fun startPush() {
            push = PushApiServer.forTheApp()
        }

        @AfterClass
        @JvmStatic
        fun stopPush() = push.stop()
    }

    /**
     * A plain host Activity starts the SDK. When answer is given, the helper waits for a showing
     * dialog whose text equals question (any text if question is null) and clicks that button.
     * pick then selects a card on the first container and follows the next one.
     */
    private fun start(action: ActionType, answer: Int? = null, user: String = "user-token-1001", question: String? = null, pick: Boolean = false) {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PassoBank.getInstance().start(PassoBank.PassoContext().apply { context = host; actionType = action; token = user })
        answer?.let {
            // A missing dialog makes the let give null, which is not true, so the wait goes on.
            waitFor("the dialog") { dialogText()?.let { text -> question == null || text == question } == true }
            clickDialog(it)
        }
        nextContainer()
        if (pick) {
            var select: View? = null
            waitFor("the card picker") { CardScreens.find(controller.get().window.decorView, "Bu Kartı Seç")?.also { select = it } != null }
            // The view found by its text may have no click listener, so this climbs to the first
            // ancestor that has one.
            while (!select!!.hasOnClickListeners()) select = select!!.parent as View
            select!!.performClick()
            nextContainer()
        }
    }

    /**
     * Each call takes the next started activity's intent from the application's queue, so it must
     * run once per container the SDK starts. setup() takes the new activity through create, start
     * and resume.
     */
    private fun nextContainer() {
        var intent: Intent? = null
        waitFor("the container") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        controller = Robolectric.buildActivity(PassoContainerActivity::class.java, intent).setup()
    }

    /**
     * The condition is checked before the looper is idled, so a condition that is already true
     * returns without running pending tasks. The wait times out after 10 seconds, polling every 10
     * ms.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Walks the view tree depth-first, listing a component before its descendants, so nested
     * components are found too. The default root is the current container's decor view, so views
     * inside dialogs are not searched.
     */
    private fun components(view: View = controller.get().window.decorView): List<View> =
        (if (view is ComponentBaseInterface) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { components(g.getChildAt(it)) } } ?: emptyList())

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> field(name: String): T =
        components().first { (it as ComponentBaseInterface).formFieldName == name } as T

    /**
     * Unlike field, this never throws, so it can be polled while a step loads.
     */
    private fun hasField(name: String) = components().any { (it as ComponentBaseInterface).formFieldName == name }

    /**
     * Only a dialog that is still showing counts. Dialogs without a view for android.R.id.message
     * give null.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Assumes the latest dialog is an androidx AlertDialog.
     */
    private fun clickDialog(button: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()

    @Test
    fun kdhRunsToItsCloseStepWithRelationsValidationAndServerErrors() {
        start(ActionType.KDH)
        waitFor("the KDH form") { hasField("Occupation") && field<ABListPickerDialog>("Occupation").dataSet.isNotEmpty() }
        // single() also checks that starting KDH created exactly one application.
        val application = flows.applications.values.single()

        // a relation hides and shows WorkPlace as the occupation changes
        field<ABListPickerDialog>("Occupation").formValue = "UNEMPLOYED"
        assertEquals(View.GONE, field<View>("WorkPlace").visibility)
        field<ABListPickerDialog>("Occupation").formValue = "EMPLOYEE"
        assertEquals(View.VISIBLE, field<View>("WorkPlace").visibility)

        // a required field left empty stops the step with its message
        field<View>("Submit").performClick()
        // Lets the validation posted by the click run before the error is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Aylık gelirinizi giriniz.", field<MBaseInput>("Income").error)
        // Step 0 means the failed validation sent nothing to the server.
        assertEquals(0, application.step)

        // the server refuses a low income and the form stays
        field<MBaseInput>("Income").formValue = "1000"
        field<MBaseInput>("WorkPlace").formValue = "Acme"
        field<View>("Submit").performClick()
        waitFor("the income error") { dialogText() == "Aylık geliriniz Kredili Destek Hesabı için yeterli değil." }
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        // After the refusal, the same form is still shown.
        assertTrue(hasField("Income"))

        field<MBaseInput>("Income").formValue = "9000"
        field<View>("Submit").performClick()
        waitFor("the close step") { hasField("Finish") }
        // The close step's Result text includes the application number.
        assertTrue((field<View>("Result") as ComponentBaseInterface).formValue.contains(application.number))
        field<View>("Finish").performClick()
        assertTrue(controller.get().isFinishing)
        // The container is taken through pause, stop and destroy before finished is read.
        controller.pause().stop().destroy()
        assertEquals("True", finished.single()[SDKResultParameter.Success])
        // The hashed OTP id is the SHA-256 hex of "otp-" followed by the application number.
        assertEquals(SymerexBackend.sha256Hex("otp-${application.number}"), finished.single()[SDKResultParameter.HashedOtpId])
    }

    @Test
    fun rowFieldsShowInTheirRowByGroupOrderAndArePosted() {
        // the stand-in's data with the KDH form's step replaced by a row of two fields
        val seed = JsonParser.parseString(File("stubs/data/passobank-applications.json").readText()).asJsonObject
        // LastName has FormOrder 2 and groupOrder 2, while FirstName has FormOrder 3 and
        // groupOrder 1. The expected row order FirstName, LastName therefore follows groupOrder,
        // not FormOrder.
        seed.getAsJsonObject("flows").getAsJsonArray("kdh")[0] = JsonParser.parseString("""{"Name":"Ad Soyad","Type":"PostForm","FormType":"Accordion","FormFields":[
            {"Name":"Row","MobilElement":"horizontalgroup","FormGroupTitle":"Kimlik","FormOrder":1},
            {"Name":"LastName","MobilElement":"text","Title":"Soyad","DataName":"lastName","FormGroupTitle":"Kimlik","FormOrder":2,"ParentRowId":"Row","MobileElementStyle":"{\"groupOrder\":2}"},
            {"Name":"FirstName","MobilElement":"text","Title":"Ad","DataName":"firstName","FormGroupTitle":"Kimlik","FormOrder":3,"ParentRowId":"Row","MobileElementStyle":"{\"groupOrder\":1}"},
            {"use":"submit","FormGroupTitle":"Kimlik"}]}""")
        // The temp file is removed when the JVM exits. Registering it after setUp makes this flow
        // set the one that serves the start.
        val own = ApplicationFlows(File.createTempFile("rows", ".json").apply { writeText(seed.toString()); deleteOnExit() }).apply { register(backend) }
        start(ActionType.KDH)
        waitFor("the row's fields") { hasField("FirstName") }
        val row = field<View>("FirstName").parent as ABRowGroup
        // Compares the row's full child list, so no other children may be in the row.
        assertEquals(listOf(field<View>("FirstName"), field<View>("LastName")), (0 until row.childCount).map { row.getChildAt(it) })
        field<MBaseInput>("FirstName").formValue = "Ali"
        field<MBaseInput>("LastName").formValue = "Veli"
        field<View>("Submit").performClick()
        waitFor("the close step") { hasField("Finish") }
        val values = own.applications.values.single().values
        // Values are posted under each field's DataName, not its Name.
        assertEquals(listOf("Ali", "Veli"), listOf("firstName", "lastName").map { values[it].asString })
    }

    @Test
    fun keyOfASavedAddressPartItLacksIsPostedWithTheFieldSharingIt() {
        val seed = JsonParser.parseString(File("stubs/data/passobank-applications.json").readText()).asJsonObject
        // The saved address has no addressno part, while the No field posts under that same
        // DataName.
        seed.getAsJsonObject("flows").getAsJsonArray("kdh")[0] = JsonParser.parseString("""{"Name":"Adres","Type":"PostForm","FormType":"Accordion","FormFields":[
            {"Name":"Address","MobilElement":"addressselection","FormOrder":1,"DefaultValue":"{\"nationalityCode\":\"TR\",\"addressList\":[{\"addressType\":\"E\",\"cityCode\":\"06\",\"townCode\":\"0601\",\"address\":\"Ev\"}]}"},
            {"Name":"No","MobilElement":"text","Title":"No","DataName":"addressno","FormOrder":2},{"use":"submit"}]}""")
        val own = ApplicationFlows(File.createTempFile("shared", ".json").apply { writeText(seed.toString()); deleteOnExit() }).apply { register(backend) }
        start(ActionType.KDH)
        waitFor("the form") { hasField("No") }
        field<MBaseInput>("No").formValue = "5"
        field<View>("Submit").performClick()
        waitFor("the close step") { hasField("Finish") }
        // The address component adds null under the shared key and No adds "5", in FormOrder
        // order, so the key is posted as a two-element array.
        assertEquals("[null,\"5\"]", own.applications.values.single().values["addressno"].toString())
    }

    @Test
    fun passoligApplicationPagesThroughItsFormToTheCloseStep() {
        // BUTTON_POSITIVE accepts the dialog shown before the container opens.
        start(ActionType.PassoligApplication, DialogInterface.BUTTON_POSITIVE)
        waitFor("the Passolig form") { hasField("Nationality") }

        // a foreign national must give a passport number
        assertEquals(View.GONE, field<View>("PassportNo").visibility)
        field<ABListPickerDialog>("Nationality").formValue = "OTHER"
        assertEquals(View.VISIBLE, field<View>("PassportNo").visibility)
        field<MBaseInput>("FirstName").formValue = "Ali"
        field<MBaseInput>("LastName").formValue = "Veli"
        field<View>("Next").performClick()
        // Next checks the current page first, so the empty passport number stops paging with its
        // message.
        assertEquals("Pasaport numaranızı giriniz.", field<MBaseInput>("PassportNo").error)
        field<MBaseInput>("PassportNo").formValue = "U1234567"
        field<View>("Next").performClick()
        // Climbs four parents from the Email field to the pager, so this depends on the page
        // layout's depth. currentItem 1 is the second page.
        val pager = field<View>("Email").parent.parent.parent.parent as androidx.viewpager.widget.ViewPager
        assertEquals(1, pager.currentItem)

        field<MBaseInput>("Email").formValue = "ali@example.com"
        field<ABSwitch>("Terms").setCheck(true)
        field<View>("Submit").performClick()
        passCardTypeAndAddressSteps()
        val application = flows.applications.values.single()
        assertEquals("U1234567", application.values["passportNo"].asString)
        // DP1 is the delivery point chosen in passCardTypeAndAddressSteps.
        assertEquals("DP1", application.values["deliverypointid"].asString)
        field<View>("Finish").performClick()
        controller.pause().stop().destroy()
        assertEquals("True", finished.single()[SDKResultParameter.Success])
    }

    @Test
    fun serverErrorBeforeAnyFormClosesTheApplication() {
        // For user 1002 the server refuses the renewal after the card pick and before any form is
        // shown.
        start(ActionType.RenewCardTerm, user = "user-token-1002", pick = true)
        waitFor("the error") { dialogText() == "Kartınızın yenileme dönemi henüz gelmedi." }
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        // A refusal before any form still reports exactly one finish, with Success "False".
        assertEquals("False", finished.single()[SDKResultParameter.Success])
    }

    /**
     * Team card and price, then the chosen card's costs and a delivery point (foreign national, team T2) or a
     * Turkish address by city and town (team T1).
     */
    private fun passCardTypeAndAddressSteps(foreign: Boolean = true) {
        waitFor("the card type step") { hasField("CardType") }
        // The team picker sits inside the CardType component, not as a field of its own.
        val teamPicker = field<View>("CardType").findViewById<ABListPickerDialog>(R.id.teamPicker)
        teamPicker.formValue = if (foreign) "T2" else "T1"
        // The price shown depends on the team: 100 for T2 and 120 for T1.
        assertTrue(field<View>("CardType").findViewById<TextView>(R.id.subTitlePrice).text.startsWith(if (foreign) "100" else "120"))
        field<View>("Submit").performClick()
        passPhotoStep()
        waitFor("the address step") { hasField("Address") }
        val costs = listOf(R.id.tvCourierCost, R.id.tvSystemUsageCost, R.id.tvTotalCost).map { field<View>("AddressPrice").findViewById<ABKeyValueTextView>(it).value }
        // The total is the courier cost plus system usage: 15 + 100 = 115 for T2 and 15 + 120 =
        // 135 for T1.
        assertEquals(if (foreign) listOf("15,00 TL", "100,00 TL", "115,00 TL") else listOf("15,00 TL", "120,00 TL", "135,00 TL"), costs)
        val address = field<View>("Address")
        if (foreign) {
            val stadiums = address.findViewById<ABListPickerDialog>(R.id.stadiums)
            // Delivery points load asynchronously after the step opens.
            waitFor("the delivery points") { stadiums.dataSet.isNotEmpty() }
            stadiums.formValue = "DP1"
            // Choosing a point fills its address into stadiumAddress.
            assertEquals("Stadyum A Gişeleri", address.findViewById<MBaseInput>(R.id.stadiumAddress).text)
        } else {
            val city = address.findViewById<ABListPickerDialog>(R.id.city)
            waitFor("the cities") { city.dataSet.isNotEmpty() }
            // deliveryAddress is set to "D" before the city, which then loads its towns.
            address.findViewById<ABListPickerDialog>(R.id.deliveryAddress).formValue = "D"
            city.formValue = "06"
            val town = address.findViewById<ABListPickerDialog>(R.id.town)
            // Waits until the towns for city 06 are exactly the one town 0601.
            waitFor("the towns") { town.dataSet.map { it.code } == listOf("0601") }
            town.formValue = "0601"
            address.findViewById<MBaseInput>(R.id.etAddress).formValue = "Atatürk Bulvarı 5"
        }
        field<View>("Submit").performClick()
        // Only the foreign path also tests a resend and a wrong code.
        passSmsStep(resendAndMistype = foreign)
        waitFor("the close step") { hasField("Finish") }
    }

    /** No photo, no next step; a gallery image, cropped by the uCrop stand-in to 3:4, is shown, approved and uploaded. */
    private fun passPhotoStep() {
        waitFor("the photo step") { hasField("Photo") && field<View>("Photo").findViewById<View>(R.id.btnChoosePhoto) != null }
        val photo = field<View>("Photo")
        // Approving with no photo leaves the step in place and uploads nothing.
        photo.findViewById<View>(R.id.btnApprovePhoto).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(hasField("Photo") && photos.photos.isEmpty())

        photo.findViewById<View>(R.id.btnChoosePhoto).performClick()
        // The dialog's positive button leads to the gallery chooser;
        // cameraPhotoDecodedAfterTheScreenClosedIsDropped uses the negative button for the camera.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        var chooser: Intent? = null
        waitFor("the gallery") { shadowOf(controller.get()).nextStartedActivityForResult?.intent?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_GET_CONTENT, chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val image = File(RuntimeEnvironment.getApplication().cacheDir, "gallery.jpg")
        // The image is 800x600. A 3:4 crop at full height gives 600 * 3 / 4 = 450 by 600, as
        // checked below.
        image.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // Child 1 of photoSwitcher is the preview of the chosen photo.
        waitFor("the chosen photo") { photo.findViewById<ViewFlipper>(R.id.photoSwitcher).displayedChild == 1 }
        // the photo's approval screen is reported to the push SDK
        waitFor("the screen event") { push.allEvents().any { it["name"]?.asString == "ViewContentEvent" && it["attributes"].asJsonObject["screenName"].asString == photo.context.getString(R.string.approving_photo) } }
        photo.findViewById<View>(R.id.btnApprovePhoto).performClick()
        waitFor("the upload") { photos.photos.isNotEmpty() }
        // the crop as written (the screen reads it through MediaStore, whose Robolectric shadow gives a stand-in bitmap)
        val cropped = BitmapFactory.decodeFile(File(RuntimeEnvironment.getApplication().cacheDir, "passolig-resized.jpg").path)
        assertEquals(listOf(450, 600), listOf(cropped.width, cropped.height))
        // The uploaded Base64 for customer 1001 must decode to an image.
        val bytes = Base64.decode(photos.photos["1001"], Base64.DEFAULT)
        assertTrue(BitmapFactory.decodeByteArray(bytes, 0, bytes.size) != null)
    }

    /** A resend gives a new code, a wrong code is refused, the code sent goes on. */
    private fun passSmsStep(resendAndMistype: Boolean) {
        waitFor("the SMS step") { hasField("Sms") }
        val application = flows.applications.values.single()
        if (resendAndMistype) {
            // Keeps the current code and Sms view. The resend must bring both a new code and a new
            // view instance, which the !== check tells apart.
            val first = Pair(application.smsCode, field<View>("Sms"))
            first.second.findViewById<View>(R.id.resendButton).performClick()
            waitFor("a new code") { application.smsCode != first.first && hasField("Sms") && field<View>("Sms") !== first.second }
            // The wrong code is entered on the new view, since the old one was replaced.
            field<View>("Sms").findViewById<ABNumberEditText>(R.id.mSmsText).text = "000000"
            field<View>("Sms").findViewById<View>(R.id.continuteButton).performClick()
            waitFor("the refusal") { dialogText() == "Doğrulama kodu hatalı." }
            clickDialog(DialogInterface.BUTTON_POSITIVE)
        }
        // The application's current code is the one the resend produced.
        field<View>("Sms").findViewById<ABNumberEditText>(R.id.mSmsText).text = application.smsCode!!
        field<View>("Sms").findViewById<View>(R.id.continuteButton).performClick()
    }

    /** Starts a Passolig application and sends its first form for a Turkish applicant. */
    private fun fillTurkishApplicant() {
        start(ActionType.PassoligApplication, DialogInterface.BUTTON_POSITIVE)
        waitFor("the Passolig form") { hasField("Nationality") }
        field<MBaseInput>("FirstName").formValue = "Ayşe"
        field<MBaseInput>("LastName").formValue = "Yılmaz"
        // Next moves to the second page, where Email and Terms are filled.
        field<View>("Next").performClick()
        field<MBaseInput>("Email").formValue = "ayse@example.com"
        field<ABSwitch>("Terms").setCheck(true)
        field<View>("Submit").performClick()
    }

    @Test
    fun turkishApplicantGivesAnAddressByCityAndTown() {
        fillTurkishApplicant()
        passCardTypeAndAddressSteps(foreign = false)
        val values = flows.applications.values.single().values
        // Team comes from the card type step and the other three from the city and town address.
        assertEquals(listOf("T1", "06", "0601", "Atatürk Bulvarı 5"), listOf("Team", "citycode", "towncode", "address").map { values[it].asString })
    }

    /** The spot credit's application, consent given, at its offers. */
    private fun spotCreditOffers(): View {
        // The dialog must show exactly this question before the consent button is clicked.
        start(ActionType.SpotCredit, DialogInterface.BUTTON_POSITIVE, question = "15.000 TL tutarında hazır krediniz var.")
        waitFor("the credit form") { hasField("Consent") }
        field<ABSwitch>("Consent").setCheck(true)
        field<View>("Submit").performClick()
        waitFor("the offers") { hasField("Offer") }
        return field<View>("Offer")
    }

    @Test
    fun creditApplicationTakesAnOfferAfterItsPaymentPlan() {
        val offer = spotCreditOffers()
        // The 15000 offer is shown with a dot as the thousands separator and a comma before the
        // decimals.
        assertEquals("15.000,00 TL", offer.findViewById<ABKeyValueTextView>(R.id.tvTotalCredit).value)

        // the largest offer needs a current account: without consent it is refused
        offer.findViewById<View>(R.id.btnUseCredit).performClick()
        assertEquals(offer.context.getString(R.string.error_debit_offered), dialogText())
        // The refusal dialog is dismissed so that dialogText reads later dialogs.
        ShadowDialog.getLatestDialog().dismiss()

        // the other offer takes the main place, and its plan opens
        offer.findViewById<View>(R.id.btnOther).performClick()
        // After the swap, the main offer has 24 installments.
        assertEquals("24", offer.findViewById<ABKeyValueTextView>(R.id.tv_install_count).value)
        offer.findViewById<View>(R.id.tvInterestAndPaymentTable).performClick()
        // The payment plan shows one row per installment, 24 here.
        waitFor("the payment plan") { controller.get().findViewById<ViewGroup>(R.id.lyPaymentPlan)?.childCount == 24 }
        // Going back from the plan returns to the offers with a new Offer view, so the field is
        // looked up again.
        controller.get().onBackPressed()
        waitFor("the offers again") { hasField("Offer") }
        field<View>("Offer").findViewById<View>(R.id.btnUseCredit).performClick()
        waitFor("the close step") { hasField("Finish") }
        val values = flows.applications.values.single().values
        // The posted values are those of the other offer taken after the swap.
        assertEquals(listOf("10000", "WEB01", "24", "E"), listOf("amount", "campaignCode", "installCount", "paymentType").map { values[it].asString })
    }

    @Test
    fun offersWithGroupedAmountsShowTheLargestAndRoundedInstallments() {
        // The seed's amounts become "15.000" and 1524.999. The total is still read as fifteen
        // thousand, and 1524.999 rounds to 1.525,00 TL.
        val seed = File("stubs/data/passobank-applications.json").readText().replace("15000", "15.000").replace("1524.07", "1524.999")
        ApplicationFlows(File.createTempFile("offers", ".json").apply { writeText(seed); deleteOnExit() }).register(backend)
        val offer = spotCreditOffers()
        assertEquals(listOf("15.000,00 TL", "1.525,00 TL"), listOf(R.id.tvTotalCredit, R.id.tv_install_amount).map { offer.findViewById<ABKeyValueTextView>(it).value })
    }

    @Test
    fun photoTheUserAlreadyHasIsShownAndSentOnApproval() {
        // A 300x400 solid red image is stored as the user's existing photo before the flow starts.
        val kept = ByteArrayOutputStream().also { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        photos.photos["1001"] = Base64.encodeToString(kept.toByteArray(), Base64.DEFAULT)
        fillTurkishApplicant()
        waitFor("the card type step") { hasField("CardType") }
        field<View>("CardType").findViewById<ABListPickerDialog>(R.id.teamPicker).formValue = "T1"
        field<View>("Submit").performClick()

        waitFor("the kept photo") { hasField("Photo") && field<View>("Photo").findViewById<ViewFlipper>(R.id.photoSwitcher)?.displayedChild == 1 }
        // Clearing the map makes any photo found afterwards one uploaded by the approval.
        photos.photos.clear()
        field<View>("Photo").findViewById<View>(R.id.btnApprovePhoto).performClick()
        waitFor("the address step") { hasField("Address") }
        val bytes = Base64.decode(photos.photos["1001"], Base64.DEFAULT)
        // (150, 200) is the center of the 300x400 image; strong red with little blue shows the red
        // photo was sent.
        val pixel = BitmapFactory.decodeByteArray(bytes, 0, bytes.size).getPixel(150, 200)
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60)
    }

    @Test
    fun cameraPhotoDecodedAfterTheScreenClosedIsDropped() {
        fillTurkishApplicant()
        waitFor("the card type step") { hasField("CardType") }
        field<View>("CardType").findViewById<ABListPickerDialog>(R.id.teamPicker).formValue = "T1"
        field<View>("Submit").performClick()
        waitFor("the photo step") { hasField("Photo") && field<View>("Photo").findViewById<View>(R.id.btnChoosePhoto) != null }
        field<View>("Photo").findViewById<View>(R.id.btnChoosePhoto).performClick()
        // The negative button chooses the camera.
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        var camera: Intent? = null
        waitFor("the camera") { shadowOf(controller.get()).nextStartedActivityForResult?.intent?.takeIf { it.action == MediaStore.ACTION_IMAGE_CAPTURE }?.also { camera = it } != null }
        // The photo file is written where the screen reads the camera result, and the result
        // carries no data intent.
        File(RuntimeEnvironment.getApplication().externalCacheDir, "PassoPhotos/passolig.jpg").outputStream()
            .use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null)
        // the user leaves while the photo is decoded
        controller.pause().stop().destroy()
        // The sleep gives the decode time to end, and idle then runs whatever it posted to the
        // main thread.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(photos.photos.isEmpty())
    }

    @Test
    fun smsUserConsentHandsTheReaderItsCode() {
        start(ActionType.KDH)
        val activity = controller.get()
        var sms: String? = null
        // The reader is a singleton; bridge gives it the activity used to start the consent
        // screen, and onSmsArrived receives the message text.
        val reader = SmsCodeReader.getInstance()!!.apply { bridge = activity; onSmsArrived = { sms = it } }
        reader.startListening()
        // Play services, which holds the send permission, broadcasts the consent screen's intent
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION)
        val consent = Intent("com.google.android.gms.auth.api.phone.USER_CONSENT")
        activity.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent))
        // Idling delivers the broadcast, which should start the consent intent for a result.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent.action, started.intent.action)
        // The result goes back with the request code the reader used, carrying the full SMS text.
        reader.onActivityResultArrived(started.requestCode, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Doğrulama kodunuz 482913'tür."))
        // getCodeFromSms picks 482913 out of the message text.
        assertEquals("482913", sms?.getCodeFromSms())
    }
}
