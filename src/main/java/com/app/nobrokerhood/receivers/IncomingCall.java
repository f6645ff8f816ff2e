/*
 * Watches the phone's call state and, when a call arrives from one of the stored IVR numbers while
 * a saved approval notification is still within its time limit, brings the approval screen to the
 * front. onReceive registers one static CallStateListener with TelephonyManager, replacing any
 * earlier one. Each state change then checks the "ivr_numbers",
 * "approvalNotificationReceivedTime", "approval_ttl" and "approvalNotificationData" preferences in
 * turn. If all checks pass, it posts a delayed start of NotificationActivityForApproval. The
 * runnable uses appContext, which onReceive sets.
 */
package com.app.nobrokerhood.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.activities.NotificationActivityForApproval;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.ApprovalNotificationModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.Arrays;
import java.util.HashMap;

public class IncomingCall extends BroadcastReceiver {
    Context appContext;
    Intent approvalIntent;
    /**
     * Static so that a later broadcast, handled by a new receiver instance, can unregister the
     * listener an earlier instance installed; otherwise each broadcast would add another listener.
     */
    private static CallStateListener callStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.error("devtrace", "IncomingCall ");
            this.appContext=context;
            TelephonyManager telmgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Stops the previous listener before registering a new one, so only one is active at a
            // time.
            if (callStateListener != null) {
                telmgr.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }
            callStateListener = new CallStateListener();
            telmgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /* Custom PhoneStateListener */
    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Logger.error("devtrace", "incomingNumber " + incomingNumber);
            Logger.error("devtrace", "DoorAppController.getInstance().approovalNotificationOpen  " + DoorAppController.getInstance().paused);
            String ivrNumber = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), "ivr_numbers", "");
            // The stored numbers are joined by "::", so "9180001::9180002" gives two entries.
            String[] ivrArray = ivrNumber.split("::");

            Logger.error("devtrace", "incomingNumber ivrNumber " + ivrNumber);

            // The "+" is removed before an exact match against each entry, so "+9180001" matches a
            // stored "9180001". An empty or null number never matches.
            if (!TextUtils.isEmpty(incomingNumber) && Arrays.asList(ivrArray).contains(incomingNumber.replace("+", ""))) {
                Logger.error("=IncomingCall=", "number found in list");
                String ttlString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), "approvalNotificationReceivedTime", "");
                if (ttlString != null && ttlString.length() > 0) {
                    Logger.error("=IncomingCall=", "ttl is " + ttlString);
                    // Elapsed seconds since the notification was stored: stored at 1,000,000 ms
                    // and now 1,150,000 ms gives 150 s, which is over the default limit of 120, so
                    // the call is ignored.
                    long timeDiff = (System.currentTimeMillis() - Long.parseLong(ttlString)) / 1000;
                    if ((int) timeDiff > PreferenceStore.getInstance().getInt(DoorAppController.getInstance(), "approval_ttl", 120)) {
                        AppUtils.getInstance().logAnalyticsEvent("notification_time_over_call", "notification_time_over_call", new HashMap<String, String>());
                        Logger.error("=IncomingCall=", "ttl is over");
                        return;
                    }
                    // Nothing is scheduled when no approval data is saved.
                    if (PreferenceStore.getInstance().getObject(DoorAppController.getInstance(), "approvalNotificationData", null, ApprovalNotificationModel.class) == null) {
                        Logger.error("=IncomingCall=", "approval notification data is null");
                        return;
                    }
                    // Handler() binds to the looper of the thread running this callback. The start
                    // waits one second, and the data is checked again inside because it may be
                    // cleared during the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.error("=IncomingCall=", "starting approval activity");
                            Logger.error("devtrace","incomingNumber start now");
                            if (PreferenceStore.getInstance().getObject(DoorAppController.getInstance(), "approvalNotificationData", null, ApprovalNotificationModel.class) == null) {
                                Logger.error("=IncomingCall=", "approval notification data is null");
                                return;
                            }
                            approvalIntent = new Intent(appContext, NotificationActivityForApproval.class);
                            // REORDER_TO_FRONT brings an existing instance forward instead of
                            // adding another. NEW_TASK is needed because the activity is started
                            // from the application context, not from an activity.
                            approvalIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            approvalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            DoorAppController.getInstance().startActivity(approvalIntent);
                        }
                    }, 1000);
                } else {
                    Logger.error("=IncomingCall=", "ttl not matched : " + ttlString);
                }
            } else {
                Logger.error("=IncomingCall=", "number not matched");
            }
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                String stateString = " New Phone Call Event. Incomming Number : " + incomingNumber;
            }
        }
    }

}
