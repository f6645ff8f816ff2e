/*
 * Reacts to phone call state changes. When a call rings or the line goes off-hook, it stops the
 * VoIP service and posts a Response on the default EventBus whose status is this class's fixed
 * request code. Every state change is logged, handled or not.
 */
package com.garroro;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.utilities.Logger;

import org.greenrobot.eventbus.EventBus;

public class IncomingCallReceiver extends PhoneStateListener {

    /**
     * Status set on the posted Response so receivers can tell this call-state event apart from
     * other Response posts.
     */
    public static final int INCOMING_CALL_REQUEST_CODE = 5648;
    private static final String TAG = "IncomingCallReceiver";

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            // RINGING falls through to the same handling as OFFHOOK; any other state, such as
            // idle, reaches only the log line.
            case TelephonyManager.CALL_STATE_RINGING:
                //To handle incoming call and outgoing call
                Intent intent = new Intent(DoorAppController.getInstance().getApplicationContext(), VoipService.class);
                DoorAppController.getInstance().stopService(intent);
                Response data = new Response();
                data.setSts(INCOMING_CALL_REQUEST_CODE);
                EventBus.getDefault().post(data);
                break;
        }
        Logger.error(TAG, "onCallStateChanged : " + state);
    }
}
