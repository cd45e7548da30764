/*
 * Robolectric tests run SoftOtpManager against a SymerexBackend. setUp points the configuration
 * URL and client credentials at it through system properties, swaps in a fresh LocationProvider
 * and requires CommonManager.init to report no error. Most tests first activate a device, which
 * feeds a GPS location to the shadow LocationManager. They then check the SdkResponse,
 * backend.softOtp.devices and the custom headers kept by SharedPreferencesHelper. Play services
 * location calls go to ShadowLocationServices, so the GPS locations and GPS switch set here are
 * what the manager's location code receives.
 */
package com.symerex.softotp

import android.Manifest
import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import com.symerex.await
import com.symerex.common.CommonManager
import com.symerex.common.data.models.Error
import com.symerex.common.data.models.SdkResponse
import com.symerex.networking.common.utils.SharedPreferencesHelper
import com.symerex.softotp.data.enums.DeviceStatus
import com.symerex.softotp.data.enums.GpsAvailability
import com.symerex.softotp.data.enums.ValidationStatus
import com.symerex.softotp.data.models.responses.CheckStatusResponse
import com.symerex.softotp.data.models.responses.ConfirmValidationResponse
import com.symerex.softotp.data.models.responses.DeactivationResponse
import com.symerex.softotp.data.models.responses.GetValidationResponse
import com.symerex.softotp.data.models.responses.RegisteredDevicesResponse
import com.symerex.softotp.data.utils.LocationProvider
import com.symerex.stubs.ShadowLocationServices
import com.symerex.stubs.SymerexBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class])
class SoftOtpManagerTest {
    private val backend = SymerexBackend()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use looks the shadow up again from the application's
     * LocationManager.
     */
    private val locationManager get() = shadowOf(context.getSystemService(LocationManager::class.java))

    @Before
    fun setUp() {
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        System.setProperty("symerex.clientId", "pellanex-android")
        System.setProperty("symerex.clientSecret", "pellanex-android-secret")
        // a fresh device: the provider caches the previous test's location client
        LocationProvider.instance = LocationProvider()
        // The callback's Error must be null, or every test stops here.
        assertNull(await<Error?> { CommonManager.init(context, it) })
    }

    @After
    fun tearDown() = backend.close()

    /**
     * The first block feeds a GPS location at 41.0, 29.0; the second makes the call, handing over
     * await's callback.
     */
    private fun activate(token: String = "user-token-1001") = await<SdkResponse<Boolean>>({
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.0; longitude = 29.0 })
    }) { SoftOtpManager.activate(context, token, "fcm-1", it) }

    private fun devices(status: DeviceStatus) =
        await<SdkResponse<RegisteredDevicesResponse>> { SoftOtpManager.registeredDevices("1001", status, it) }.response!!.devices!!.map { it.otpDeviceId }

    private fun status(requestId: String) = await<SdkResponse<CheckStatusResponse>> { SoftOtpManager.checkStatus(requestId, it) }.response!!.status

    @Test
    fun deviceIsActivatedListedAndDeactivated() {
        assertEquals(true, activate().response)
        // The !! fails the test if activation stored no id.
        val id = SoftOtpManager.otpDeviceId!!
        // no location permission: the fallback location
        assertEquals("0.0", SharedPreferencesHelper.getCustomHeaders()["DC-DeviceLatitude"])
        assertEquals(listOf(id), devices(DeviceStatus.ACTIVE))
        assertNotNull(await<SdkResponse<DeactivationResponse>> { SoftOtpManager.deactivate(callBack = it) }.response)
        // Deactivation clears the stored id and the latitude header, and the backend moves the
        // device from the ACTIVE list to the INACTIVE one.
        assertNull(SoftOtpManager.otpDeviceId)
        assertNull(SharedPreferencesHelper.getCustomHeaders()["DC-DeviceLatitude"])
        assertEquals(listOf(id), devices(DeviceStatus.INACTIVE))
        assertEquals(emptyList<String>(), devices(DeviceStatus.ACTIVE))
    }

    @Test
    fun activationNeedsACustomerToken() {
        // the device's own token belongs to no customer
        activate(CommonManager.networking!!.accessToken!!).let { assertEquals(false, it.response); assertEquals("403", it.error!!.code) }
        // A refused activation stores no device id.
        assertNull(SoftOtpManager.otpDeviceId)
    }

    @Test
    fun activationSendsTheDeviceLocation() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // the device's geocoder (Robolectric's answers per instance: the provider's own one)
        val geocoder = Geocoder(context).also { shadowOf(it).setFromLocation(listOf(Address(Locale("tr")).apply {
            latitude = 41.0; longitude = 29.0; countryName = "Türkiye"; adminArea = "İstanbul"; subAdminArea = "Kadıköy"
        })) }
        // The prepared geocoder replaces the private field of the provider instance set in setUp;
        // the reflection throws if that field is renamed.
        LocationProvider::class.java.getDeclaredField("geocoder").apply { isAccessible = true }.set(LocationProvider.instance, geocoder)
        assertEquals(true, activate().response)
        // single() fails unless exactly one device was registered.
        val location = backend.softOtp.devices.values.single().location!!
        assertEquals("Kadıköy", location["city"].asString)
        assertEquals(29.0, location["longitude"].asDouble, 0.0)
        // The city header is percent-encoded UTF-8: ı becomes %C4%B1 and ö becomes %C3%B6.
        assertEquals("Kad%C4%B1k%C3%B6y", SharedPreferencesHelper.getCustomHeaders()["DC-DeviceCity"])
    }

    @Test
    fun coarseLocationOnlyStillCallsBack() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Coarse permission alone must still let activation answer true.
        assertEquals(true, activate().response)
    }

    /** The device's geocoder with its service out of reach (no network). */
    @Implements(Geocoder::class)
    class ShadowGeocoderOffline {
        /**
         * Every lookup with these arguments throws IOException.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = throw IOException("Service not Available")
    }

    @Test
    @Config(shadows = [ShadowGeocoderOffline::class])
    fun activationGoesOnWhenTheGeocoderFails() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(true, activate().response)
        // Even with fine permission and a location at 41.0, a failed lookup leaves the latitude
        // header at its fallback of 0.0.
        assertEquals("0.0", SharedPreferencesHelper.getCustomHeaders()["DC-DeviceLatitude"])
    }

    @Test
    fun updateDeviceToken() {
        activate()
        assertEquals(true, await<SdkResponse<Boolean>> { SoftOtpManager.updateDeviceToken("fcm-2", it) }.response)
        // The backend keeps the new token on the only device.
        assertEquals("fcm-2", backend.softOtp.devices.values.single().deviceToken)
    }

    @Test
    fun validationIsFetchedConfirmedAndChecked() {
        activate()
        val validation = await<SdkResponse<GetValidationResponse>> { SoftOtpManager.getValidation(it) }.response!!
        // A fresh request reports status 0 until it is confirmed.
        assertEquals(0, status(validation.requestId!!))
        val confirmed = await<SdkResponse<ConfirmValidationResponse>> { SoftOtpManager.confirmValidation(context, ValidationStatus.APPROVED, it) }
        assertEquals(true, confirmed.response!!.result)
        assertEquals(ValidationStatus.APPROVED.value, status(validation.requestId!!))
    }

    @Test
    fun wrongCodeIsRefused() {
        activate()
        val validation = await<SdkResponse<GetValidationResponse>> { SoftOtpManager.getValidation(it) }.response!!
        // a code made from another challenge
        CommonManager.preferences.putString("softotp_SOFT_OTP_CHALLENGE", "stale")
        val refused = await<SdkResponse<ConfirmValidationResponse>> { SoftOtpManager.confirmValidation(context, ValidationStatus.REJECTED, it) }
        // A mismatching challenge is refused with error code OTP, and the request keeps status 0,
        // so no REJECTED is recorded.
        assertEquals("OTP", refused.error!!.code)
        assertEquals(0, status(validation.requestId!!))
    }

    @Test
    fun locationGates() {
        // checkGps takes an Activity, from which the settings client is built.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(SoftOtpManager.isLocationPermissionsGranted(context))
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(SoftOtpManager.isLocationPermissionsGranted(context))
        // Robolectric starts with the GPS provider on.
        assertTrue(SoftOtpManager.isGpsOn(context))
        assertEquals(GpsAvailability.AVAILABLE, await<GpsAvailability> { SoftOtpManager.checkGps(activity, 7, it) })
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertFalse(SoftOtpManager.isGpsOn(context))
        // With the GPS provider off, the check reports REQUESTED_TO_OPEN; ShadowLocationServices'
        // settings client answers that state with a resolvable error.
        assertEquals(GpsAvailability.REQUESTED_TO_OPEN, await<GpsAvailability> { SoftOtpManager.checkGps(activity, 7, it) })
    }
}
