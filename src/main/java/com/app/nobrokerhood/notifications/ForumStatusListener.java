/*
 * Watches a forum post's status node in Realtime Database after its notification is shown. When
 * the stored JSON string reports status DELETED, it re-posts its own builder under "forum_tag"
 * with the same ID, schedules ForumClearTask ten seconds later, and detaches itself.
 */
package com.app.nobrokerhood.notifications;

import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.app.nobrokerhood.utilities.Logger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;

class ForumStatusListener implements ValueEventListener {
    final DoorFirebaseMessagingService service;
    final int notificationId;
    final NotificationCompat.Builder builder;
    final DatabaseReference reference;

    ForumStatusListener(DoorFirebaseMessagingService service, int notificationId, NotificationCompat.Builder mBuilder, DatabaseReference mForumStatusReference) {
        this.service = service;
        this.notificationId = notificationId;
        this.builder = mBuilder;
        this.reference = mForumStatusReference;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Logger.debug("DoorFirebaseMessagingSe", "onDataChange: " + dataSnapshot.getValue());
        try {
            // getValue(String.class) throws if the node holds something other than a string; that
            // and malformed JSON end in the catch and are only logged, while an empty or missing
            // value is ignored.
            String snapshotValue = dataSnapshot.getValue(String.class);
            if (!TextUtils.isEmpty(snapshotValue)) {
                JSONObject statusObject = new JSONObject(snapshotValue);
                String status = statusObject.optString("status");
                if ("DELETED".equalsIgnoreCase(status)) {
                    DoorFirebaseMessagingService.notificationManager.notify("forum_tag", notificationId, builder.build());
                    // 10 * 1000 ms is 10 s. new Handler() binds to the calling thread's Looper,
                    // and Firebase delivers listener callbacks on the main thread. The listener is
                    // removed right after, so this runs at most once.
                    new Handler().postDelayed(new ForumClearTask(this), 10 * 1000);
                    reference.removeEventListener(this);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Logger.debug("DoorFirebaseMessagingSe", "onCancelled: ");
    }
}
