// Stand-in for Google Analytics' install-campaign receiver (play-services-analytics; the served
// 17.0.0 lacks the class): there is no analytics service here, so it records nothing. The app's
// NBAppInstallRefrerReceiver extends it and reads the referrer itself.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
