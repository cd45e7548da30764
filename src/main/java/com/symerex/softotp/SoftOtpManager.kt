package com.symerex.softotp

import android.app.Activity
import android.content.Context
import android.os.Build
import com.symerex.common.CommonManager
import com.symerex.common.data.models.SdkResponse
import com.symerex.softotp.data.enums.DeviceOsName
import com.symerex.softotp.data.enums.DeviceStatus
import com.symerex.softotp.data.enums.GpsAvailability
import com.symerex.softotp.data.enums.ValidationStatus
import com.symerex.softotp.data.models.DeviceInfo
import com.symerex.softotp.data.models.LocationModel
import com.symerex.softotp.data.models.responses.CheckStatusResponse
import com.symerex.softotp.data.models.responses.ConfirmValidationResponse
import com.symerex.softotp.data.models.responses.DeactivationResponse
import com.symerex.softotp.data.models.responses.GetValidationResponse
import com.symerex.softotp.data.models.responses.RegisteredDevicesResponse
import com.symerex.softotp.data.utils.DeviceInformation
import com.symerex.softotp.data.utils.LocationProvider
import com.symerex.softotp.data.utils.OtpGenerator
import com.symerex.softotp.data.utils.SoftOtpPreferences
import com.symerex.softotp.domain.usecases.CheckStatusUseCase
import com.symerex.softotp.domain.usecases.CompleteActivationUseCase
import com.symerex.softotp.domain.usecases.ConfirmValidationUseCase
import com.symerex.softotp.domain.usecases.DeactivationUseCase
import com.symerex.softotp.domain.usecases.GetValidationUseCase
import com.symerex.softotp.domain.usecases.RegisteredDevicesUseCase
import com.symerex.softotp.domain.usecases.StartActivationUseCase
import com.symerex.softotp.domain.usecases.UpdateDeviceTokenUseCase
import java.net.URLEncoder

class SoftOtpManager {

    companion object {

        /**
         * returns otp device id
         * **/
        val otpDeviceId
            get() = SoftOtpPreferences.otpDeviceId

        /**
         * This method is used to check GPS permission to use for SoftOTP
         * @param activity The api call wait this activity for result
         * @param requestCode The integer parameter which is used to bring back the activity
         * @param callBack The method which returns GPS availability
         * **/
        fun checkGps(activity: Activity, requestCode: Int, callBack: (GpsAvailability) -> Unit = {}) {
            LocationProvider.instance.checkGps(activity, requestCode, callBack)
        }

        /**
         * This method is used to check location service is enabled or disabled
         * @param context The context object which is used to check system service
         * @return returns true if enabled, else false
         * **/
        fun isGpsOn(context: Context) = LocationProvider.instance.isGpsOn(context)

        /**
         * This method is used to check application is granted location permission or not
         * @param context The context object which is used to check location permission
         * @return returns true if granted, else false
         * **/
        fun isLocationPermissionsGranted(context: Context) = LocationProvider.instance.isLocationPermissionsGranted(context)

        /**
         * @param activity The activity which request permission is implemented
         * @param requestCode The integer parameter which is used to bring back the activity
         * **/
        fun requestLocationPermissions(activity: Activity, requestCode: Int) {
            LocationProvider.instance.requestLocationPermissions(activity, requestCode)
        }
 
        /**
         * Activation process includes several rest api call steps.
         * @param context The context object which is used to get location address values
         * @param accessToken access token set on the networking layer
         * @param deviceToken device token sent with the device information
         * @param callBack The callback which returns activation result or API Error
         * **/
        fun activate(
            context: Context,
            accessToken: String,
            deviceToken: String,
            callBack: (SdkResponse<Boolean>) -> Unit
        ) {
            val deviceInfo = DeviceInfo(
                DeviceOsName.ANDROID,
                Build.VERSION.RELEASE,
                DeviceInformation.deviceName,
                Build.MANUFACTURER,
                deviceToken
            )

            // Sets the token on the shared networking instance before any activation call. If
            // networking is null, the assignment is skipped silently and the calls run without it.
            CommonManager.networking?.accessToken = accessToken

            StartActivationUseCase().execute(StartActivationUseCase.Request(deviceInfo)) { startActivationResponse ->
                if (startActivationResponse.error != null || startActivationResponse.response == null)
                    callBack(
                        SdkResponse(
                            false,
                            startActivationResponse.error
                        )
                    )
                else {
                    // Unreachable in practice, because the enclosing check already sent null
                    // responses to the error branch; it only satisfies smart-cast rules on the
                    // property.
                    val startActivationResp = startActivationResponse.response ?: return@execute
                    // The device id and private key are persisted before activation completes. If
                    // the second step fails they are wiped again by clearData, so a half-finished
                    // activation never leaves credentials behind.
                    SoftOtpPreferences.otpDeviceId = startActivationResp.otpDeviceId
                    SoftOtpPreferences.privateKey = startActivationResp.privateKey

                    // The OTP is derived from the freshly received private key, not from stored
                    // state. This proves to the server in the completion call that the key arrived
                    // on the device.
                    val otpValue = OtpGenerator.generate(startActivationResp.privateKey)

                    // Fallback with zero coordinates and empty address fields. It is sent as-is
                    // when the location provider yields null, so activation never waits on a
                    // location fix.
                    var location = LocationModel(0.0, 0.0, "", "", "")
                    LocationProvider.instance.generateLocationModel(context) {
                        // Completion is started inside the location callback, so the server call
                        // only happens after the location lookup has answered, whether or not it
                        // found a location.
                        if (it != null) location = it

                        CompleteActivationUseCase().execute(
                            CompleteActivationUseCase.Request(
                                startActivationResp.otpDeviceId,
                                otpValue,
                                location
                            )
                        ) { completeActivationResponse ->

                            if (completeActivationResponse.error != null || completeActivationResponse.response?.result != true) {
                                // Undoes the values stored after the first step, so a failed
                                // completion leaves the device unactivated locally.
                                SoftOtpPreferences.clearData()
                                callBack(SdkResponse(false, completeActivationResponse.error))
                            }
                            else {
                                // Location headers are attached only after a successful
                                // completion, so later requests on the shared networking layer
                                // carry this device's location.
                                addLocationHeaders(location)
                                callBack(
                                    SdkResponse(
                                        completeActivationResponse.response?.result == true,
                                        null
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

        /**
         * Clears device informations from local if request success
         * @param otpDeviceId - if null, deactivates this device
         * @param callBack callback which returns Deactivation result or API Error
         * **/
        fun deactivate(otpDeviceId: String? = null, callBack: (SdkResponse<DeactivationResponse>) -> Unit) {
            // With no explicit id, this device's stored id is used. Passing another id deactivates
            // a different registered device.
            val deviceId = otpDeviceId ?: SoftOtpPreferences.otpDeviceId

            DeactivationUseCase().execute(DeactivationUseCase.Request(deviceId)) {
                if (it.error != null || it.response == null) callBack(SdkResponse(null, it.error))
                else {
                    // Local data and headers are cleared only when the deactivated id is this
                    // device's own. Deactivating another device must not wipe this device's
                    // activation.
                    if(deviceId.equals(SoftOtpPreferences.otpDeviceId)) {
                        SoftOtpPreferences.clearData()
                        removeLocationHeaders()
                    }

                    callBack(SdkResponse(it.response, null))
                }
            }
        }

        /**
         * Registered device list for the entered customer number
         * @param customerNumber - selected customer number
         * @param status - device status filter
         * @param callBack - callback which returns SdkResponse<RegisteredDevicesResponse>
         * **/
        fun registeredDevices(customerNumber: String, status: DeviceStatus, callBack: (SdkResponse<RegisteredDevicesResponse>) -> Unit) {
            RegisteredDevicesUseCase().execute(
                RegisteredDevicesUseCase.Request(customerNumber, status.value)
            ) {
                callBack(it)
            }
        }

        /**
         * when token is refreshed, this method is required to update with actual value
         * @param deviceToken - new device token
         * @param callBack - callback which returns Update device token result
         * **/
        fun updateDeviceToken(deviceToken: String, callBack: (SdkResponse<Boolean>) -> Unit) {
            UpdateDeviceTokenUseCase().execute(
                UpdateDeviceTokenUseCase.Request(
                    SoftOtpPreferences.otpDeviceId,
                    deviceToken
                )
            ) {
                callBack(it)
            }
        }

        /**
         * Fetches the pending validation and stores its request id and challenge locally.
         * @param callBack returns GetValidationResponse
         * **/
        fun getValidation(callBack: (SdkResponse<GetValidationResponse>) -> Unit) {
            GetValidationUseCase().execute(
                GetValidationUseCase.Request(
                    SoftOtpPreferences.otpDeviceId
                )
            ) {
                if (it.error != null || it.response == null) callBack(
                    SdkResponse(
                        null,
                        it.error
                    )
                )
                else {
                    // The response is non-null here because of the preceding check; apply lets
                    // requestId and challenge be read from it directly.
                    it.response?.apply {
                        // Stored so confirmValidation can later send the same request id, and the
                        // hashed OTP can be derived, without the caller passing them back.
                        SoftOtpPreferences.requestId = requestId
                        SoftOtpPreferences.challenge = challenge
                        callBack(SdkResponse(this, null))
                    }
                }
            }
        }

        /**
         * Validation is confirmed by using auth request id and hashed otp value
         * @param context The context object which is used to get location address values
         * @param status - validation status to send
         * @param callBack returns ConfirmValidationResponse
         * **/
        fun confirmValidation(context: Context, status: ValidationStatus, callBack: (SdkResponse<ConfirmValidationResponse>) -> Unit) {
            // Fallback with zero coordinates and empty address fields, used when no location is
            // available; confirmation still goes ahead.
            var location = LocationModel(0.0, 0.0, "", "", "")
            LocationProvider.instance.generateLocationModel(context) {
                if(it != null) location = it

                // Depends on a prior getValidation having stored requestId and challenge. The
                // request is built after the location lookup answers.
                ConfirmValidationUseCase().execute(
                    ConfirmValidationUseCase.Request(
                        SoftOtpPreferences.requestId,
                        status.value,
                        OtpGenerator.generateHashed(),
                        location
                    )
                ) {
                    callBack(it)
                }
            }
        }

        /**
         * Checks the status of a validation by its auth request id.
         * @param requestId auth request id value which is returned from GetValidation api
         * @param callBack - callback which returns SdkResponse<CheckStatusResponse>
         * **/
        fun checkStatus(requestId: String, callBack: (SdkResponse<CheckStatusResponse>) -> Unit) {
            // Unlike confirmValidation, the request id comes from the caller rather than from
            // preferences.
            CheckStatusUseCase().execute(CheckStatusUseCase.Request(requestId)) {
                if (it.error != null || it.response == null)
                    callBack(
                        SdkResponse(
                            null,
                            it.error
                        )
                    )
                else {
                    // The response is non-null here because of the check above, so the callback
                    // always fires on this branch.
                    it.response?.apply {
                        callBack(SdkResponse(this, null))
                    }
                }
            }
        }

        /**
         * Removes location parameters from header
         * **/
        private fun removeLocationHeaders() {
            // The header names must match the ones set in addLocationHeaders, or stale location
            // headers remain on the shared networking layer.
            CommonManager.networking?.removeHeader("DC-DeviceLatitude")
            CommonManager.networking?.removeHeader("DC-DeviceLongitude")
            CommonManager.networking?.removeHeader("DC-DeviceCountry")
            CommonManager.networking?.removeHeader("DC-DeviceState")
            CommonManager.networking?.removeHeader("DC-DeviceCity")
        }

        /**
         * Adds location parameters to header
         * **/
        private fun addLocationHeaders(location: LocationModel) {
            // Coordinates are sent as the decimal string form of the Double. With the fallback
            // location this is "0.0".
            CommonManager.networking?.addHeader("DC-DeviceLatitude", location.latitude.toString())
            CommonManager.networking?.addHeader("DC-DeviceLongitude", location.longitude.toString())
            // Address parts are URL-encoded as UTF-8 because header values cannot safely carry
            // arbitrary non-ASCII text. For example, a space becomes "+".
            CommonManager.networking?.addHeader("DC-DeviceCountry", URLEncoder.encode(location.country, "utf-8"))
            CommonManager.networking?.addHeader("DC-DeviceState", URLEncoder.encode(location.state, "utf-8"))
            CommonManager.networking?.addHeader("DC-DeviceCity", URLEncoder.encode(location.city, "utf-8"))
        }
    }
}
