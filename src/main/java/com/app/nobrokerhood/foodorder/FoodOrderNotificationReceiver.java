/*
 * Handles the accept, reject and cancel actions sent from an order notification without opening
 * the approval screen. For accept and reject it sends the decision to the server and ignores the
 * reply. It then stops the ringtone, removes the notification, and posts a FoodOrderEvent so an
 * open FoodOrderApprovalActivity can drop the same order.
 */
package com.app.nobrokerhood.foodorder;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.nobrokerhood.app.RingtonePlayer;
import com.app.nobrokerhood.models.FoodOrder;
import com.app.nobrokerhood.utilities.Logger;

import org.greenrobot.eventbus.EventBus;

public class FoodOrderNotificationReceiver extends BroadcastReceiver {
    private FoodOrderApiClient apiClient = new FoodOrderApiClient();

    private void acceptOrder(FoodOrder order) {
        apiClient.acceptOrder(order.getBody().getId(), order.getHeader().getOrigin(), null);
    }

    private void rejectOrder(FoodOrder order) {
        apiClient.rejectOrder(order.getBody().getId(), order.getHeader().getOrigin(), null);
    }

    /**
     * Cancels by the hash of the body id, the same id FoodOrderApprovalActivity computes, so
     * either side can remove the notification the other created.
     */
    private void cancelNotification(Context context, FoodOrder order) {
        int notificationId = 0;
        if (order != null) {
            notificationId = order.getBody().getId().hashCode();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }

    private void postDismissEvent(int notificationId, FoodOrder order) {
        EventBus.getDefault().post(new FoodOrderEvent(notificationId, order));
    }

    private void dismissNotification(FoodOrder order) {
        postDismissEvent(order.getBody().getId().hashCode(), order);
    }

    private void releaseSession() {
        try {
            RingtonePlayer.getInstance().stopRingtone();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * An intent without an action or without a FoodOrder in the "android.extra.food.order" extra
     * is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        FoodOrder order = (FoodOrder) intent.getSerializableExtra("android.extra.food.order");
        if (order == null) {
            return;
        }
        switch (action) {
            case "android.action.food.accept":
                acceptOrder(order);
                releaseSession();
                cancelNotification(context, order);
                dismissNotification(order);
                break;
            case "android.action.food.reject":
                rejectOrder(order);
                releaseSession();
                cancelNotification(context, order);
                dismissNotification(order);
                break;
            // Cancel only clears the ringtone, the event and the notification; the server is not
            // contacted.
            case "android.action.notification.cancel":
                releaseSession();
                dismissNotification(order);
                cancelNotification(context, order);
                break;
        }
    }
}
