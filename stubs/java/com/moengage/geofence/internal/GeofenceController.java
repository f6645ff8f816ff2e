// Stand-in for the MoEngage geofence module's controller. With a location permission, the app's
// start fetches the fences around the device's last known location through LocationRepository and
// reports through it each fence that the device has come into (enter) or left (exit) since the
// location it saw last. No fence is registered with the system here, so crossings are seen only at
// the app's start, and dwell fences are never reported.
package com.moengage.geofence.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.Logger;
import com.moengage.geofence.internal.model.FetchResponse;
import com.moengage.geofence.internal.model.Geofence;
import com.moengage.geofence.internal.repository.ApiManager;
import com.moengage.geofence.internal.repository.GeofenceLocalStore;
import com.moengage.geofence.internal.repository.LocationRepository;
import com.moengage.geofence.internal.repository.RemoteDataSource;

public final class GeofenceController {
    private GeofenceController() {
    }

    /** Reads the location here; the server calls run on a thread of their own. */
    public static void updateFences(final Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
        }
        if (last == null) return;
        final GeoLocation current = new GeoLocation(last.getLatitude(), last.getLongitude());
        new Thread(() -> {
            LocationRepository repository = new LocationRepository(new GeofenceLocalStore(context),
                    new RemoteDataSource(new ApiManager()));
            try {
                FetchResponse response = repository.fetchGeofence(current, true);
                if (!response.success) return;
                GeoLocation previous = repository.getLastLocation();
                repository.saveGeofences(response.geofences);
                repository.saveLastLocation(current);
                for (Geofence fence : response.geofences) {
                    boolean inside = isInside(current, fence), wasInside = previous != null && isInside(previous, fence);
                    if (inside != wasInside && (fence.transitionType & (inside ? 1 : 2)) != 0)
                        repository.geofenceHit(current, fence.id, inside ? "enter" : "exit", true);
                }
            } catch (Exception e) {
                Logger.error("GeofenceController updateFences() : ", e);
            }
        }).start();
    }

    private static boolean isInside(GeoLocation location, Geofence fence) {
        float[] metres = new float[1];
        Location.distanceBetween(location.latitude, location.longitude, fence.location.latitude, fence.location.longitude, metres);
        return metres[0] <= fence.radius;
    }
}
