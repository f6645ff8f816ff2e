/*
 * Requests one high-accuracy location fix from the platform LocationManager and passes it to the
 * caller's LocationResultListener. If location permission is held but GPS is off, it shows a
 * dialog that either opens the location settings or shows a toast and finishes the activity.
 * Without fine or coarse permission the call does nothing, so the listener is never called. A
 * single shared instance comes from getInstance.
 */
package com.app.nobrokerhood.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;

public class LocationHelper2 {

    private static final LocationHelper2 INSTANCE = new LocationHelper2();
    private final String TAG = LocationHelper2.class.getName();

    private LocationHelper2() {

    }

    private void showGpsDisabledDialog(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Because the dialog is not cancelable, back press cannot dismiss it; the user must pick
        // one of the two buttons.
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> {
                    dialog.dismiss();
                    // The activity gets request code 1234 in onActivityResult when the user
                    // returns; nothing here asks for the location again.
                    activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1234);
                })
                .setNegativeButton("No", (dialog, id) -> {
                    AppUtils.getInstance().showToast(activity.getString(R.string.pl_enable_location), activity);
                    dialog.cancel();
                    // Declining closes the calling activity, not just the dialog.
                    activity.finish();
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    public interface LocationResultListener {
        void onLocationReceived(Location location);
    }

    public static LocationHelper2 getInstance() {
        return INSTANCE;
    }

    public void requestLocation(Activity activity, LocationResultListener listener) {
        // Permission is checked on the application instance from DoorAppController; either fine or
        // coarse permission is enough.
        if (ContextCompat.checkSelfPermission(DoorAppController.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(DoorAppController.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            //checking if gps is enabled
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                // requestSingleUpdate delivers at most one fix and then unregisters; the null
                // Looper means callbacks run on the calling thread's looper, so the calling thread
                // needs one.
                locationManager.requestSingleUpdate(criteria, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Log.i(TAG, "onLocationChanged: " + location);
                        listener.onLocationReceived(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        Log.i(TAG, "onStatusChanged: provider " + provider + " " + status);
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Log.i(TAG, "onProviderEnabled: provider " + provider);

                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        Log.i(TAG, "onProviderDisabled: provider " + provider);

                    }
                }, null);
            } else {
                showGpsDisabledDialog(activity);
            }
        }

    }

}
