/*
 * Tests CommonManager's networking against a local SymerexBackend, whose received list records
 * each configuration path or endpoint key in the order it arrived. Each test points the SDK at the
 * backend through system properties. It then calls init and postData through await, which pumps
 * the main looper until the callback answers. The ECHO handler sends back the caller's customer
 * number and the body's deviceId, so tests can check which token and body went out. Failures come
 * back either as init's non-null Error or as a post answer that parses as an Error.
 */
package com.symerex.networking

import com.google.gson.JsonObject
import com.symerex.await
import com.symerex.common.CommonManager
import com.symerex.common.data.models.Error
import com.symerex.common.data.models.MetaData
import com.symerex.common.data.utils.GsonProvider
import com.symerex.common.data.utils.NetworkingCallBack
import com.symerex.networking.common.utils.SharedPreferencesHelper
import com.symerex.networking.domain.retrofit.RetrofitDataProvider
import com.symerex.stubs.SymerexBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkingTest {
    /**
     * A new backend exists for each test, because JUnit creates a new instance per test method;
     * tearDown closes it.
     */
    private val backend = SymerexBackend()

    @Before
    fun setUp() {
        // These properties are set before any init, so configuration, registration and token calls
        // reach this backend. registerErrors overrides two of them, and the next test's setUp
        // resets them.
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        System.setProperty("symerex.clientId", "pellanex-android")
        System.setProperty("symerex.clientSecret", "pellanex-android-secret")
        // answers the caller's customer and the device id it was sent
        backend.handlers["ECHO"] = { call ->
            SymerexBackend.Reply(200, JsonObject().apply {
                // The customer number is taken from the call, not the body. With the token
                // "user-token-1001", keyedPostCarriesTokenAndBody expects "1001".
                addProperty("customerNumber", call.customerNumber)
                // The body's deviceId element is copied back unchanged.
                add("deviceId", call.body["deviceId"])
            })
        }
    }

    @After
    fun tearDown() = backend.close()

    /**
     * A null result means init succeeded; a non-null Error carries the failure.
     */
    private fun init() = await<Error?> { CommonManager.init(RuntimeEnvironment.getApplication(), it) }

    /**
     * getNetworking()!! requires a completed init first. The answer is either the server's body or
     * an Error serialized as JSON.
     */
    private fun post(key: String, body: String = "{}") = await<String> { CommonManager.getNetworking()!!.postData(key, body, it) }

    private fun error(json: String) = GsonProvider.gson.fromJson(json, Error::class.java)

    @Test
    fun initDownloadsConfigurationRegistersOnceAndRenewsToken() {
        // A first init fetches the configuration, then registers, then takes a token, in that
        // order.
        assertNull(init())
        assertEquals(listOf("/configuration", "REGISTER", "TOKEN"), backend.received)
        assertTrue(CommonManager.networking!!.accessToken in backend.tokens)
        assertEquals("${backend.url}/api/TOKEN", SharedPreferencesHelper.configurationData["endpoints"].asJsonObject["TOKEN"].asString)
        // the stored register key, made from the token answer's new salt, gets the next token
        assertNull(init())
        // A second init fetches the configuration again but skips REGISTER, which gives five
        // entries in all.
        assertEquals(listOf("/configuration", "REGISTER", "TOKEN", "/configuration", "TOKEN"), backend.received)
    }

    @Test
    fun keyedPostCarriesTokenAndBody() {
        init()
        // Overwriting the token chooses the customer the backend sees.
        CommonManager.networking!!.accessToken = "user-token-1001"
        // The deviceId in the body is unquoted, yet the answer carries it as the string abc-1.
        val answer = post("ECHO", "{\"deviceId\":abc-1}").let { GsonProvider.gson.fromJson(it, JsonObject::class.java) }
        assertEquals("1001", answer["customerNumber"].asString)
        assertEquals("abc-1", answer["deviceId"].asString)
    }

    @Test
    fun errorsTakeTheirOwnPaths() {
        init()
        // an unknown key is not sent
        assertEquals("10001", error(post("NO_SUCH_KEY")).code)
        assertTrue("NO_SUCH_KEY" !in backend.received)
        // an error answer comes back as the server's error
        CommonManager.networking!!.accessToken = "wrong"
        // The backend's 401 status and message come through as the Error's code and message.
        error(post("ECHO")).let { assertEquals("401", it.code); assertEquals("Unauthorized", it.message) }
    }

    @Test
    fun registerErrors() {
        // A wrong secret makes init fail with code CLIENT.
        System.setProperty("symerex.clientSecret", "wrong")
        assertEquals("CLIENT", init()!!.code)
        // a list of errors becomes one error with code 422
        System.setProperty("symerex.clientId", "")
        // clientSecret is still "wrong" here, so only the empty clientId differs from the previous
        // init.
        init()!!.let { assertEquals("422", it.code); assertEquals("clientID is required", it.message) }
    }

    @Test
    fun getAndDeleteAreSent() {
        init()
        CommonManager.networking!!.accessToken = "user-token-1001"
        // This builds MetaData directly against the ECHO URL, with no key lookup. An error is
        // turned into its code, so both callback paths give a String.
        fun send(method: MetaData.Method) = await<String> { done ->
            RetrofitDataProvider().execute(MetaData().also { it.method = method; it.url = "${backend.url}/api/ECHO"; it.body = "{\"deviceId\":\"abc-1\"}" },
                object : NetworkingCallBack<String> {
                    override fun onResponse(response: String) = done(response)
                    override fun onError(error: Error) = done(error.code)
                })
        }
        assertEquals("abc-1", GsonProvider.gson.fromJson(send(MetaData.Method.DELETE), JsonObject::class.java)["deviceId"].asString)
        // a GET goes out without its body
        send(MetaData.Method.GET)
        // The GET's answer is not checked, only that both requests reached ECHO.
        assertEquals(listOf("ECHO", "ECHO"), backend.received.takeLast(2))
    }
}
