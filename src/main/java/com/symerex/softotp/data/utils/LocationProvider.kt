/*
 * Wraps the fused location, settings and Geocoder APIs behind one shared instance for permission
 * checks, a settings check and one-shot position and address lookups. generateLocationModel leads
 * the main path: after its permission and GPS checks it calls getCurrentLocationAddress, which
 * waits on getCurrentLocation and reverse-geocodes the fix into a LocationModel. The fused client
 * and the geocoder are created on first use and kept in fields, so later calls reuse the ones
 * built from the first Context passed. Every result comes back through a callback rather than a
 * return value.
 */
package com.symerex.softotp.data.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import com.symerex.softotp.data.enums.GpsAvailability
import com.symerex.softotp.data.models.LocationModel
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import java.io.IOException

class LocationProvider {
    companion object {
        /**
         * Shared instance whose fields keep the client and geocoder between calls; being var, it
         * can be reassigned.
         */
        public var instance = LocationProvider()
    }

    /**
     * Built on the first getCurrentLocation call from that call's context, then reused for every
     * later request.
     */
    private var client: FusedLocationProviderClient? = null
    private var geocoder: Geocoder? = null

    fun getCurrentLocation(context: Context, callBack: (location: Location) -> Unit = {}) {
        if (client == null) {
            client = LocationServices.getFusedLocationProviderClient(context)
        }

        // Request for new location after 8 seconds
        val locationRequest = LocationRequest().apply {
            interval = 8000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        // Fine or coarse permission passes here, as in generateLocationModel. With none, no
        // request is made and callBack is never invoked.
        if (isLocationPermissionsGranted(context)) {
            client?.requestLocationUpdates(locationRequest, object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    locationResult?.let {
                        val location = it.lastLocation
                        if (location != null) {
                            // Removing this callback after the first non-null fix makes the
                            // request one-shot; a result without a last location is ignored and
                            // updates keep coming.
                            client?.removeLocationUpdates(this)
                            callBack.invoke(location)
                        }
                    }
                }
            }, null)
        }
    }

    /**
     * True when either the fine or the coarse location permission is granted.
     */
    fun isLocationPermissionsGranted(context: Context) =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks for both permissions together; the answer arrives in the activity's permission-result
     * handler under requestCode.
     */
    fun requestLocationPermissions(activity: Activity, requestCode: Int) =
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            requestCode
        )

    /**
     * Asks whether device settings satisfy a high-accuracy request and reports AVAILABLE,
     * REQUESTED_TO_OPEN or NOT_AVAILABLE through callBack.
     */
    fun checkGps(
        activity: Activity,
        requestCode: Int,
        callBack: (gpsAvailability: GpsAvailability) -> Unit = {}) {
        val locationRequest =
            LocationRequest().also {
                it.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

        val task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())

        task.addOnCompleteListener { task ->
            try {
                // Throws ApiException when the settings check failed, which moves control to the
                // status-code handling below.
                task.getResult(ApiException::class.java)
                callBack.invoke(GpsAvailability.AVAILABLE)
            } catch (e: ApiException) {
                when (e.statusCode) {
                    // The user can fix the settings, so a system dialog is launched whose outcome
                    // returns to the activity under requestCode; REQUESTED_TO_OPEN only means the
                    // dialog was shown. If the cast or launch throws, NOT_AVAILABLE is reported.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolvable = e as ResolvableApiException
                        resolvable.startResolutionForResult(activity, requestCode)
                        callBack.invoke(GpsAvailability.REQUESTED_TO_OPEN)
                    } catch (ex: Exception) {
                        callBack.invoke(GpsAvailability.NOT_AVAILABLE)
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> callBack.invoke(GpsAvailability.NOT_AVAILABLE)
                    else -> callBack.invoke(GpsAvailability.NOT_AVAILABLE)
                }
            }
        }
    }

    /**
     * Looks only at the GPS provider, so this is false when GPS is off even if network location is
     * on.
     */
    fun isGpsOn(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Calls back only after getCurrentLocation delivers a fix; the geocoder is built from the
     * context given on the first call and reused afterwards.
     */
    fun getCurrentLocationAddress(context: Context, callBack: (Address?) -> Unit = {}) {
        getCurrentLocation(context) {
            if (geocoder == null) {
                geocoder = Geocoder(context)
            }
            // Asks for at most one address. A null or empty list, or a geocoder that cannot be
            // reached, reports null.
            val addressList = try { geocoder?.getFromLocation(it.latitude, it.longitude, 1) } catch (e: IOException) { null }
            if (addressList != null && addressList.isNotEmpty()) {
                callBack.invoke(addressList[0])
            } else {
                callBack.invoke(null)
            }
        }
    }

    fun generateLocationModel(context: Context, callBack: (LocationModel?) -> Unit = {}) {
        // Needs a location permission and the GPS provider on; otherwise null is reported at once
        // and no location is requested.
        if (isLocationPermissionsGranted(context) && isGpsOn(context)) {
            getCurrentLocationAddress(context) {
                if (it != null) {
                    // Coordinates come from the geocoded Address rather than the raw fix; a
                    // missing country, admin area or sub-admin area name becomes an empty string.
                    callBack.invoke(
                        LocationModel(
                            latitude = it.latitude,
                            longitude = it.longitude,
                            country = it.countryName.orEmpty(),
                            state = it.adminArea.orEmpty(),
                            city = it.subAdminArea.orEmpty()
                        )
                    )
                } else {
                    callBack.invoke(null)
                }
            }
        } else callBack.invoke(null)
    }
}
