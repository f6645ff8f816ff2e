/*
 * Answers whether the device has a connected network and supplies the messages for no network and
 * for a failed request, all through the activity passed in.
 */
package com.app.nobrokerhood.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.nobrokerhood.R;

/** Network checks and their messages for a screen. */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isNetworkAvailable() {
        // A missing connectivity service and no active network both count as offline, so the
        // result is true only for a network that reports itself connected.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getNoNetworkMessage() {
        return activity.getString(R.string.internet_not_available);
    }

    public String getNetworkErrorMessage() {
        return activity.getString(R.string.something_went_wrong);
    }
}
