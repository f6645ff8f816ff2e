/*
 * Broadcast receiver that reads the dialed number from the intent's phone-number extra and only
 * logs it; if the extra is absent, getStringExtra gives null and "null" is logged.
 */
package com.garroro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.nobrokerhood.utilities.Logger;

public class OutgoingReceiver extends BroadcastReceiver {

    private static final String TAG = "OutgoingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        Logger.error(TAG,"onReceive : "+number);
    }
}
