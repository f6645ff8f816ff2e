/*
 * Gets one location fix and reports one outcome through a LocationListener callback: permission
 * denied, no usable provider, a fix, or a timeout. fetchLocation checks permissions, picks a
 * provider, asks for a single update on the main looper and posts a timeout on a main-thread
 * Handler, so whichever of the fix or the timeout runs first cancels the other.
 */
package com.app.nobrokerhood.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * One location fix for a web page: GPS only when accuracy is forced, else the best enabled
 * provider; gives up after maxInterval milliseconds.
 */
public class LocationHelper {

    /**
     * Callbacks for the outcomes of fetchLocation; onLocationReceived and onTimeout run on the
     * main thread.
     */
    public interface LocationListener {
        void onLocationReceived(Location location);

        void onPermissionDenied(boolean neverAskAgain);

        void onLocationFailed();

        void onTimeout();
    }

    @SuppressLint("MissingPermission")
    public static void fetchLocation(Context context, boolean forceAccuracy, final LocationListener listener, int maxInterval) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // neverAskAgain is true only for an Activity context where no rationale should be
            // shown for fine location; for any other Context it is false.
            boolean neverAskAgain = context instanceof Activity
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION);
            listener.onPermissionDenied(neverAskAgain);
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        // GPS is picked whenever fine permission is granted and GPS is enabled, whatever
        // forceAccuracy says; forceAccuracy only rules out the network fallback.
        if (manager != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (manager != null && !forceAccuracy && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            listener.onLocationFailed();
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final android.location.LocationListener update = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Clearing the handler's queue cancels the pending timeout, so onTimeout does not
                // follow a delivered fix.
                handler.removeCallbacksAndMessages(null);
                listener.onLocationReceived(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestSingleUpdate(provider, update, Looper.getMainLooper());
        // maxInterval is in milliseconds; with 5000 the timeout runs five seconds after the
        // request unless a fix arrives first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cancels the pending single update so a late fix cannot reach onLocationReceived
                // after onTimeout.
                manager.removeUpdates(update);
                listener.onTimeout();
            }
        }, maxInterval);
    }
}
