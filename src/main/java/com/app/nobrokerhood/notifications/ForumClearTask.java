/*
 * Runnable that cancels a forum notification by ID through
 * DoorFirebaseMessagingService.cancelNotification, using the service and ID held by the
 * ForumStatusListener it was created with.
 */
package com.app.nobrokerhood.notifications;

import com.app.nobrokerhood.utilities.Logger;

class ForumClearTask implements Runnable {
    final ForumStatusListener listener;

    ForumClearTask(ForumStatusListener mForumStatusListener) {
        this.listener = mForumStatusListener;
    }

    @Override
    public void run() {
        Logger.debug("DoorFirebaseMessagingSe", "notification cleared");
        DoorFirebaseMessagingService.cancelNotification(this.listener.service, "forum_tag", this.listener.notificationId);
    }
}
