/*
 * Unlike Play services, the fused client here follows only the system GPS provider, and the
 * settings client judges only that provider, whatever request it is given.
 */
package com.symerex.stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' location service on the device, as a Robolectric shadow of
 * LocationServices (tests name it in their @Config): the fused client takes its fixes from the
 * system LocationManager's GPS provider (Robolectric's location shadows), the settings client
 * answers from whether that provider is on.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Map<Object, LocationListener> listeners = new HashMap<>();
        return (FusedLocationProviderClient) Proxy.newProxyInstance(
                FusedLocationProviderClient.class.getClassLoader(), new Class<?>[]{FusedLocationProviderClient.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("requestLocationUpdates") && args.length == 3 && args[1] instanceof LocationCallback) {
                        LocationCallback callback = (LocationCallback) args[1];
                        LocationListener listener = location ->
                                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                        listeners.put(callback, listener);
                        // Only the request's interval is used, with no minimum distance; its
                        // priority is ignored, unlike the fused provider's.
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, ((LocationRequest) args[0]).getIntervalMillis(),
                                0f, listener, args[2] != null ? (Looper) args[2] : Looper.getMainLooper());
                        return Tasks.forResult(null);
                    }
                    if (method.getName().equals("removeLocationUpdates") && listeners.containsKey(args[0])) {
                        manager.removeUpdates(listeners.remove(args[0]));
                        return Tasks.forResult(null);
                    }
                    if (method.getDeclaringClass() == Object.class) return method.invoke(listeners, args);
                    // Any other client call, such as getLastLocation, throws here, where Play
                    // services returns a Task.
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return (SettingsClient) Proxy.newProxyInstance(
                SettingsClient.class.getClassLoader(), new Class<?>[]{SettingsClient.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) return method.invoke(manager, args);
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)));
                    }
                    if (!manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                        return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
                    }
                    // the system dialog that offers to turn location on
                    PendingIntent dialog = PendingIntent.getActivity(activity, 0,
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                    return Tasks.forException(new ResolvableApiException(
                            new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", dialog)));
                });
    }
}
