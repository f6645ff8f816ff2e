/*
 * Reacts to a notification being dismissed, based on its messageType extra. "BUTTON" with action
 * "notification_cancelled" clears approval alerts through DoorFirebaseMessagingService. "CHAT"
 * with a threadId drops that thread's stored messages through
 * NotificationActionReceiver.removeChatNotifications. "VOIP_NOTIFICATION" stops the ringtone.
 * Matching ignores case and only the first matching branch runs; any other intent is ignored.
 */
package com.app.nobrokerhood.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.RingtonePlayer;

public class NotificationDismissBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.hasExtra("messageType") && intent.getStringExtra("messageType").equalsIgnoreCase("BUTTON") && intent.getAction().equalsIgnoreCase ("notification_cancelled")) {
            DoorFirebaseMessagingService.clearApprovalAlerts();
        } else if (intent != null && intent.hasExtra("messageType") && intent.getStringExtra("messageType").equalsIgnoreCase("CHAT") && intent.hasExtra("threadId")) {
            NotificationActionReceiver.removeChatNotifications(null, intent.getStringExtra("threadId"));
        } else if (intent != null && intent.hasExtra("messageType") && intent.getStringExtra("messageType").equalsIgnoreCase("VOIP_NOTIFICATION")) {
            Logger.error("NotificationDismissBroa", "notification dismissed");
            RingtonePlayer.getInstance().stopRingtone();
        }
    }
}
