/*
 * Keeps a set of geofences registered with the Huawei location service around the device's last
 * known position. performOperations sets the update flag and makes sure a location is known, from
 * the cache, the last known fix or one fresh fix. continueWithAddRemove then deletes everything
 * registered under the shared pendingIntentGeofence and calls addGeofences, which sorts by edge
 * distance, keeps the nearest activeGeofenceLimit entries and may add a controller region. When
 * the device leaves that controller region, handleGeofenceTransition calls performOperations
 * again, so the nearest set follows the user; all outcomes go back through
 * LocationOperationResult.
 */
package com.obsalio.nmhms

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hms.common.ApiException
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.Geofence
import com.huawei.hms.location.GeofenceData
import com.huawei.hms.location.GeofenceRequest
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices
import com.obsalio.GeofenceEventType
import com.obsalio.LocationOperationResult
import com.obsalio.ObsalioGeofence
import com.obsalio.ObsalioGeofenceReceiver
import com.obsalio.ObsalioLogger
import java.util.Collections
import kotlin.math.abs

/**
 * Holds mutable state (client, lastLocation, the update flag and the limit) without locking, so
 * calls are expected to arrive on one thread, the one whose Looper receives the location
 * callbacks.
 */
class NMLocationHelpers(private val context: Context) {
    /**
     * Starting cap on regions added per request; setActiveGeofenceLimit may replace it with any
     * value from 1 to 95.
     */
    private val DEFAULT_ACTIVE_GEOFENCE_LIMIT = 90
    private val NOTIFICATION_RESPONSIVENESS = 20000
    private val LOITERING_DELAY = 20000
    /**
     * Unique id of the controller region; handleGeofenceTransition matches exits against it to
     * tell the controller apart from ordinary geofences.
     */
    private val OBSALIO_CONTROLLER_GEOFENCE_REQUEST_ID = "netmeraGeofenceRequestId313"

    /**
     * Interval values in milliseconds for the one-shot request in requestLocationUpdates: 10 000
     * ms normally and no faster than 2 000 ms.
     */
    private val UPDATE_INTERVAL: Long = 10000
    private val FASTEST_INTERVAL: Long = 2000
    private var activeGeofenceLimit: Int
    private var nmAppMem: NMAppMem
    /**
     * Codes put into the fallback error text when an add or remove failure is not an ApiException,
     * so the two failure paths can be told apart in reports.
     */
    private val addGeofenceToSystemErrorCode: String = "01_hms"
    private val removeGeofencesFromSystemErrorCode: String = "02_hms"

    /**
     * Set by performOperations; continueWithAddRemove replaces geofences only while it is true.
     */
    private var shouldUpdateGeofences = false
    /**
     * Cached fix used for sorting and for the controller center; only setAndSaveLastLocation
     * writes it, and only with coordinates inside the valid range.
     */
    private var lastLocation: Location? = null
    private var client: FusedLocationProviderClient? = null
    private var pendingIntentGeofence: PendingIntent? = null

    init {
        activeGeofenceLimit = DEFAULT_ACTIVE_GEOFENCE_LIMIT
        nmAppMem = NMAppMem(context)

        try {
            client = LocationServices.getFusedLocationProviderClient(context)
            // The same request code 313 and receiver intent are used for every add and delete, so
            // deleteGeofenceList drops every region registered here, controller included. On M and
            // later it is mutable so the location service can attach the transition data that
            // GeofenceData.getDataFromIntent reads back.
            pendingIntentGeofence = PendingIntent.getBroadcast(
                context,
                313,
                Intent(context, ObsalioGeofenceReceiver::class.java),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        } catch (e: Exception) {
            // If the location library is missing or fails here, client and pendingIntentGeofence
            // stay null and later client?. calls do nothing.
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Gets one fresh high-accuracy fix and then carries on with the geofence update as if a last
     * location had been found.
     */
    private fun requestLocationUpdates(
        geofenceList: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        val locationRequest = LocationRequest.create()
        locationRequest.setInterval(UPDATE_INTERVAL)
        locationRequest.setFastestInterval(FASTEST_INTERVAL)
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        client?.requestLocationUpdates(locationRequest,
            object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // Removing the callback on its first result makes this a single fix, not a
                    // continuing stream of updates.
                    client?.removeLocationUpdates(this)
                    setAndSaveLastLocation(locationResult.lastLocation, locationOperationResult)
                    // Runs after the save, but still passes the raw fix, so a location event is
                    // prepared even when the range check in setAndSaveLastLocation rejected it.
                    locationOperationResult.prepareLocationEvent(locationResult.lastLocation)
                    continueWithAddRemove(geofenceList, logger, locationOperationResult)
                }
            }, Looper.myLooper())
    }

    /**
     * Compares against the permission string directly rather than through a constant, and returns
     * true only when it is granted.
     */
    private fun doesHaveBackgroundLocationPermission() =
        (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED)


    // Replaces the registered geofences with the given list once the old ones are removed.
    private fun continueWithAddRemove(
        geofences: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        // On Android Q and later, without background location the call returns early, so the
        // registered geofences are left as they were and only an error is logged.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && !doesHaveBackgroundLocationPermission()) {
            logger.e("Geofences could not be added. Check for background permissions.")
            return
        }

        if (shouldUpdateGeofences) {
            // Removal always comes first, so the new list replaces the old one and is never merged
            // into it. An empty list therefore only clears the system, and a failed removal leaves
            // the old set in place with nothing added.
            removeGeofencesFromSystem({ task ->
                if (task.isSuccessful && geofences.isNotEmpty()) {
                    addGeofences(geofences, logger, locationOperationResult)
                }
            }, logger, locationOperationResult)
        }
    }


    /**
     * Turns a broadcast from the geofence service into ENTER or EXIT events and restarts
     * monitoring when the controller region is left; geofences is the full configured list used
     * for that restart.
     */
    fun handleGeofenceTransition(
        intent: Intent?,
        geofences: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        val geofenceData = GeofenceData.getDataFromIntent(intent)

        // A null result means the intent carried no geofence data; it is reported with false
        // passed as onFailure's second argument.
        if (geofenceData == null) {
            locationOperationResult.onFailure("Cannot handle geofence event", false)
            return
        }

        if (geofenceData.isFailure) {
            locationOperationResult.onFailure("Geofence transition failure! :: " + geofenceData.getErrorCode())
            return
        }

        val transitionGeofenceList = geofenceData.getConvertingGeofenceList()
        if ((transitionGeofenceList == null) || transitionGeofenceList.isEmpty()) {
            locationOperationResult.onFailure("Geofence transition failure! Reason: No matching geofence!")
            return
        }

        // The location that triggered the transition replaces the cached fix, so a restart below
        // sorts around where the user actually is.
        setAndSaveLastLocation(geofenceData.convertingLocation, locationOperationResult)

        // Conversion code 4, the same value requested through setInitConversions, is reported as
        // ENTER; code 2 as EXIT; any other code is ignored without a callback.
        when (geofenceData.getConversion()) {
            4 -> {
                for (transitionGeofence in transitionGeofenceList) {
                    logger.i("Send geofence ENTER event for id = " + transitionGeofence.uniqueId)
                    locationOperationResult.prepareGeofenceEvent(
                        transitionGeofence.uniqueId,
                        GeofenceEventType.ENTER
                    )
                }
            }

            2 -> {
                // Collected across the loop so monitoring restarts at most once, after every EXIT
                // event in the batch has been prepared.
                var sendControllerTransition = false
                for (transitionGeofence in transitionGeofenceList) {
                    // If the controller geofence is exited, restart geofence monitoring.
                    if (TextUtils.equals(
                            transitionGeofence.uniqueId,
                            OBSALIO_CONTROLLER_GEOFENCE_REQUEST_ID
                        )
                    ) {
                        sendControllerTransition = true
                        logger.i("Exited controller region. Restarting geofence monitoring!")
                    } else {
                        logger.i("Send geofence EXIT event for id = " + transitionGeofence.uniqueId)
                        locationOperationResult.prepareGeofenceEvent(
                            transitionGeofence.uniqueId,
                            GeofenceEventType.EXIT
                        )
                    }
                }
                if (sendControllerTransition) {
                    // Restarts the whole cycle (remove all, re-sort around the new location, add
                    // the nearest set and a new controller).
                    this.performOperations(geofences, logger, locationOperationResult)
                }
            }

            else -> {}
        }
    }

    /**
     * Takes one high-accuracy fix and only caches and reports it; it does not touch the registered
     * geofences.
     */
    fun retrieveLastLocationAndSave(locationOperationResult: LocationOperationResult) {
        try {
            val locationRequest = LocationRequest.create()
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            client?.requestLocationUpdates(locationRequest,
                object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        client?.removeLocationUpdates(this)
                        setAndSaveLastLocation(
                            locationResult.lastLocation,
                            locationOperationResult
                        )
                    }
                }, Looper.myLooper())
        } catch (e: Error) {
            // Any Error is reported with this fixed missing-class text, whatever its real cause.
            locationOperationResult.onFailure("java.lang.NoClassDefFoundError: Failed resolution of: Lcom/huawei/hms/location/LocationRequest", false)
        } catch (e: Exception) {
            locationOperationResult.onFailure(e.message ?: "undefined exception", false)
        }
    }

    /**
     * Public entry point for registering or replacing the monitored set; safe to call again,
     * because every run first deletes what was there.
     */
    fun performOperations(
        configGeofenceList: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        shouldUpdateGeofences = true
        startHuaweiLocation(configGeofenceList, logger, locationOperationResult)
    }

    /**
     * Deletes every region registered through pendingIntentGeofence. On success client becomes
     * null, so later location requests do nothing; add and delete still work because they fetch
     * the geofence service from context each time.
     */
    fun killOperations() {
        removeGeofencesFromSystem({ task ->
            if (task.isSuccessful()) {
                client = null
            }
        }, null, null)
    }


    /**
     * Picks the location source: the cached fix when one exists, otherwise the last known fix, and
     * if that is null one fresh fix through requestLocationUpdates. If the last-location lookup
     * fails, the failure is reported and the geofences stay as they are.
     */
    private fun startHuaweiLocation(
        configGeofenceList: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        if (lastLocation == null) {

            client?.lastLocation?.addOnSuccessListener { location ->
                if (location != null) {
                    setAndSaveLastLocation(location, locationOperationResult)
                    // Passes the field, not location, so if the range check rejected the fix and
                    // nothing was cached, this argument is null.
                    locationOperationResult.prepareLocationEvent(lastLocation)
                    continueWithAddRemove(configGeofenceList, logger, locationOperationResult)
                } else {
                    requestLocationUpdates(configGeofenceList, logger, locationOperationResult)
                }
            }?.addOnFailureListener { e -> locationOperationResult.onFailure("Last location cannot be retrieved. Reason :: " + e.localizedMessage) }
        } else {
            continueWithAddRemove(configGeofenceList, logger, locationOperationResult)
        }
    }

    /**
     * The list is sorted in place before trimming, so the caller's list order changes too.
     */
    private fun addGeofences(
        geofenceList: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        // Sort geofences according to the expected 'importance' based on distance to current location and radius
        sortGeofencesAccordingToTheDistanceToLastLocation(geofenceList, locationOperationResult)

        // A local var shadows the parameter so it can be narrowed to the nearest entries; subList
        // is a view over the sorted list, not a copy.
        var geofenceList = geofenceList
        // Example: 120 geofences with a limit of 90 gives the 90 nearest plus the controller, so
        // 91 regions are requested from the service.
        if (geofenceList.size > this.activeGeofenceLimit) {
            val geofenceSize = geofenceList.size
            logger.i("Select nearest " + this.activeGeofenceLimit + " regions among total " + geofenceSize + " regions.")
            geofenceList = geofenceList.subList(0, this.activeGeofenceLimit)

            // Create controller geofence for notifying geofence monitoring is restarted
            val request = createControllerGeofence(geofenceList, locationOperationResult)

            // If location is null, controller geofence cannot be created.
            if (request != null) {
                addGeofenceToSystem(request, true, logger, locationOperationResult)
                // Records whether a controller region was registered; with no known location,
                // trimming still happens but no controller exists to trigger a restart.
                nmAppMem.putHasControllerGeofence(true)
            } else {
                nmAppMem.putHasControllerGeofence(false)
            }
        }


        val hmsGeofenceList = ArrayList<Geofence>()
        for (geofence in geofenceList) {
            // Radius must be positive; with all entries skipped, the method returns before
            // building a request, although a controller added above stays registered.
            if (geofence.radius <= 0) continue // ignore geofences without a positive radius

            val builder = Geofence.Builder()
                .setUniqueId(geofence.id)
                .setRoundArea(geofence.latitude, geofence.longitude, geofence.radius)
                .setValidContinueTime(-1) // indicates valid permanently
                .setConversions(6)
                .setNotificationInterval(NOTIFICATION_RESPONSIVENESS)
                .setDwellDelayTime(LOITERING_DELAY)
            hmsGeofenceList.add(builder.build())
        }

        // GeofenceRequest is built only when at least one geofence is left.
        if (hmsGeofenceList.size == 0) {
            return
        }


        val geofenceRequest = GeofenceRequest.Builder() // Notify if user is already in the geofence
            .setInitConversions(4)
            .createGeofenceList(hmsGeofenceList)
            .build()

        addGeofenceToSystem(geofenceRequest, false, logger, locationOperationResult)
    }


    /**
     * Returns null when no location is cached. Otherwise it builds one region centered on
     * lastLocation whose radius reaches the edge of the farthest kept geofence, so leaving it
     * means every kept region is now far away.
     */
    private fun createControllerGeofence(
        geofencesToAdd: List<ObsalioGeofence>,
        locationOperationResult: LocationOperationResult
    ): GeofenceRequest? {
        if (lastLocation == null) {
            locationOperationResult.onFailure("Controller region cannot be created because location is not known!", false)
            return null
        }

        // Find the furthest geofence to currentLocation and set it as the radius of controller geofence
        var maxDistance = Float.MIN_VALUE
        for (geofence in geofencesToAdd) {
            val geofenceLocation = Location("")
            geofenceLocation.latitude = geofence.latitude
            geofenceLocation.longitude = geofence.longitude
            // Distance to the edge, not the center. Example: a center 1 000 m away with radius 100
            // gives 900; a center 300 m away with radius 50 gives 250; the controller radius
            // becomes 900. Inside a region the value is made positive by abs.
            val distance = abs(lastLocation!!.distanceTo(geofenceLocation) - geofence.radius)
            if (distance > maxDistance) {
                maxDistance = distance
            }
        }

        val controllerGeofence = Geofence.Builder()
            .setUniqueId(OBSALIO_CONTROLLER_GEOFENCE_REQUEST_ID)
            .setRoundArea(
                lastLocation!!.latitude,
                lastLocation!!.longitude,
                maxDistance
            )
            .setValidContinueTime(-1) // indicates valid permanently
            .setConversions(2)
            .build()

        return GeofenceRequest.Builder() // Notify if user is already in the geofence
            .setInitConversions(4)
            .createGeofence(controllerGeofence)
            .build()
    }


    /**
     * Sort geofences according to the distance (current location - geofence edge).
     */
    private fun sortGeofencesAccordingToTheDistanceToLastLocation(
        obsalioGeofences: List<ObsalioGeofence>,
        locationOperationResult: LocationOperationResult
    ) {
        // With no location the list keeps its input order, so trimming in addGeofences then keeps
        // the first entries as given.
        if (lastLocation == null) {
            locationOperationResult.onFailure("Geofence regions cannot be sorted because location is not known!", false)
        } else {
            Collections.sort<ObsalioGeofence>(obsalioGeofences,
                java.util.Comparator { g1: ObsalioGeofence, g2: ObsalioGeofence ->
                    val g1Location = Location("")
                    g1Location.latitude = g1.latitude
                    g1Location.longitude = g1.longitude

                    val g2Location = Location("")
                    g2Location.latitude = g2.latitude
                    g2Location.longitude = g2.longitude

                    // Same edge distance as in createControllerGeofence. Example: 500 m away with
                    // radius 200 and 100 m away with radius 400 both score 300, compare as 0 and
                    // keep their relative order, since Collections.sort is stable.
                    val g1Distance =
                        abs(lastLocation!!.distanceTo(g1Location) - g1.radius)
                    val g2Distance =
                        abs(lastLocation!!.distanceTo(g2Location) - g2.radius)


                    // Ascending order, so the closest edges come first and survive the subList
                    // cut.
                    if (g1Distance > g2Distance) {
                        1
                    } else {
                        if (g1Distance < g2Distance) -1 else 0
                    }
                })
        }
    }

    private fun setAndSaveLastLocation(
        lastLocation: Location?,
        locationOperationResult: LocationOperationResult
    ) {
        // Ignore locations whose coordinates are out of range.
        if (lastLocation != null && !(lastLocation.latitude < -90.0) && !(lastLocation.latitude > 90.0) && !(lastLocation.longitude < -180.0) && !(lastLocation.longitude > 180.0)) {
            this.lastLocation = lastLocation
            locationOperationResult.onLocationShouldBeSet(lastLocation)
        }
    }

    /**
     * Registers the request against the shared pendingIntentGeofence; control only chooses which
     * success message is logged.
     */
    private fun addGeofenceToSystem(
        geofencingRequest: GeofenceRequest,
        control: Boolean,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        try {
            LocationServices.getGeofenceService(context).createGeofenceList(
                geofencingRequest,
                pendingIntentGeofence
            )
                .addOnSuccessListener {
                    logger.i(
                        if (control) "Control geofence was added!" else "New geofence list was added to the OS."
                    )
                }.addOnFailureListener(
                    object : OnFailureListener {
                        override fun onFailure(e: java.lang.Exception) {
                            // Fallback text made of the generic error string, code 01_hms and the
                            // exception's class name; for an ApiException, getErrorString replaces
                            // it.
                            var errorMsg = context.getString(R.string.obsalio_geo_unknown_error) +
                                " code:" + addGeofenceToSystemErrorCode + ", " + e.javaClass.simpleName
                            if (e is ApiException) {
                                errorMsg = getErrorString(context, e.statusCode)
                                logger.e(
                                    "Geofences could not be added. " +
                                        "Check for background permissions.\n" + errorMsg
                                )
                            } else {
                                logger.e("Geofences could not be added. \n " + e.localizedMessage)
                            }
                            locationOperationResult.onFailure("Add Geofence failure. $errorMsg")
                        }
                    })
        } catch (e: Exception) {
            // Catches exceptions thrown synchronously while getting the service or starting the
            // call, as opposed to task failures, which reach the listener above.
            val errorMsg = "Geofence monitoring cannot be started.\n" + e.localizedMessage
            locationOperationResult.onFailure("Add Geofence exception was caught. $errorMsg")
        }
    }

    /**
     * logger and locationOperationResult may be null so killOperations can call this without
     * callers to report to.
     */
    private fun removeGeofencesFromSystem(
        completeListener: OnCompleteListener<Void>,
        logger: ObsalioLogger?,
        locationOperationResult: LocationOperationResult?
    ) {
        try {
            LocationServices.getGeofenceService(context)
                .deleteGeofenceList(pendingIntentGeofence)
                .addOnCompleteListener(completeListener)
                .addOnFailureListener(
                    object : OnFailureListener {
                        override fun onFailure(e: java.lang.Exception) {
                            // Built like the add failure text, but with code 02_hms.
                            var errorMsg = context.getString(R.string.obsalio_geo_unknown_error) +
                                " code:" + removeGeofencesFromSystemErrorCode + ", " + e.javaClass.simpleName
                            if (e is ApiException) {
                                errorMsg = getErrorString(context, e.statusCode)
                                logger?.e("Geofence monitoring cannot be removed. \n" + errorMsg)
                            } else {
                                logger?.e("Geofence monitoring cannot be removed. \n" + e.toString())
                            }
                            locationOperationResult?.onFailure("Geofence removing was failed. $errorMsg")
                        }
                    })
        } catch (e: Exception) {
            val errorMsg = "Geofence monitoring cannot be removed. \n" + e.localizedMessage
            locationOperationResult?.onFailure("Geofence removing was failed. $errorMsg")
        }
    }

    /**
     * Values outside 1 to 95 are logged and ignored, keeping the previous limit; the new limit
     * applies from the next addGeofences run.
     */
    fun setActiveGeofenceLimit(
        activeGeofenceLimit: Int,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        if (activeGeofenceLimit < 1 || activeGeofenceLimit > 95) {
            logger.i("Geofence active limit must be between 1 and 95")
            return
        }
        this.activeGeofenceLimit = activeGeofenceLimit
    }

    /**
     * Maps service status codes to localized text with the code appended. Example: 10205 gives the
     * too-many-geofences string plus " code:10205". An unlisted code gets the generic string with
     * no code suffix.
     */
    private fun getErrorString(context: Context, errorCode: Int): String {
        val errorMessage: String
        when (errorCode) {
            10200 -> errorMessage =
                context.getString(R.string.nmhms_geo_not_available) + " code:" + errorCode
            10201 -> errorMessage =
                context.getString(R.string.nmhms_geo_too_many_pending_intents) + " code:" + errorCode
            10202 -> errorMessage = context.getString(
                R.string.nmhms_geo_too_many_pending_intents
            ) + " code:" + errorCode
            10204 -> errorMessage =
                context.getString(R.string.nmhms_geo_too_many_pending_intents) + " code:" + errorCode
            10205 -> errorMessage =
                context.getString(R.string.nmhms_geo_too_many_geofences) + " code:" + errorCode
            else -> errorMessage = context.getString(R.string.nmhms_geo_unknown_error)
        }
        return errorMessage
    }
}
