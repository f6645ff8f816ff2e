/*
 * Shows a short-lived foreground notification while it waits for one Firebase Realtime Database
 * value at chat/<societyId>/<subCollection>/<threadId>, and then removes that notification.
 * onStartCommand goes foreground, picks the subcollection from chatType, attaches a
 * ValueEventListener and posts a 5-second timeout on a Handler. The listener callbacks and the
 * timeout each call dismissNotification and removeChatListener; onDataChange also cancels the
 * timeout. The fields chatRef, chatListener, handler and timeoutRunnable hold the current wait, so
 * a later start command or callback can detach or cancel it.
 */
package com.app.nobrokerhood.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.DoorSplashScreen;
import com.app.nobrokerhood.utilities.Logger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ChatSyncForegroundService extends Service {

    private DatabaseReference chatRef;
    private ValueEventListener chatListener;
    private Handler handler;
    private Runnable timeoutRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancels notification id 1243, the same id passed to startForeground, and
     * stopForeground(true) leaves the foreground state and removes its notification; any exception
     * is logged rather than thrown, so the callbacks and the timeout can call this without
     * guarding.
     */
    private void dismissNotification() {
        try {
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(1243);
            stopForeground(true);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.error("ChatSyncForegroundServi", "onStartCommand: ");
        String input = intent.getStringExtra("inputExtra");
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, DoorSplashScreen.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                1243, notificationIntent, 0);
        // setTimeoutAfter(5000) lets the system cancel the notification after 5 seconds on its
        // own, which matches the 5000 ms Handler timeout posted below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ChatSyncForegroundService")
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(input)
                .setSmallIcon(R.drawable.notification_small)
                .setTimeoutAfter(5000)
                .setAutoCancel(true);

        Notification notification = notificationBuilder.build();

        // Runs for every start command, including those whose extras below never lead to a
        // listener, so the notification appears even then.
        startForeground(1243, notification);
        // A timeout left from an earlier start command is cancelled before handler is replaced,
        // because removeCallbacks only works on the Handler that posted the Runnable.
        if (handler != null && timeoutRunnable != null)
            handler.removeCallbacks(timeoutRunnable);

        handler = new Handler();

        if (intent.hasExtra("societyId") && intent.hasExtra("threadId")) {
            String societyId = intent.getStringExtra("societyId");
            String threadId = intent.getStringExtra("threadId");
            String chatType = intent.getStringExtra("chatType");
            String subCollection = null;
            // chatType is matched ignoring case: "NEW_CHAT" maps to threads, "FORUM_REPLY" or
            // "FORUM_CREATION" to forum, and any other value, including null, leaves subCollection
            // null, so no listener or timeout is set up. For example, societyId "s1", threadId
            // "t9" and chatType "forum_reply" give the path chat/s1/forum/t9.
            if ("NEW_CHAT".equalsIgnoreCase(chatType))
                subCollection = "threads";
            else if ("FORUM_REPLY".equalsIgnoreCase(chatType) || "FORUM_CREATION".equalsIgnoreCase(chatType))
                subCollection = "forum";


            if (!TextUtils.isEmpty(subCollection) && !TextUtils.isEmpty(threadId) && !TextUtils.isEmpty(societyId)) {

                // Detaches the listener from any earlier start command before the fields are
                // overwritten, so at most one listener stays attached for this service.
                removeChatListener();
                chatRef = FirebaseDatabase.getInstance().getReference().child("chat")
                        .child(societyId)
                        .child(subCollection)
                        .child(threadId);

                chatListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Logger.error("ChatSyncForegroundServi", "onDataChange");
                        dismissNotification();
                        removeChatListener();
                        cancelTimeout();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Logger.error("ChatSyncForegroundServi", "onCancelled");
                        dismissNotification();
                        removeChatListener();
                    }
                };

                chatRef.addValueEventListener(chatListener);

                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.error("ChatSyncForegroundServi", "onCancelled");
                            // Checks for a PendingIntent with request code 1243 and
                            // FLAG_NO_CREATE, the same request code the one built above uses.
                            if (isNotificationVisible()) {
                                removeChatListener();
                                dismissNotification();
                            }

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                };

                handler.postDelayed(timeoutRunnable, 5000);
            }
        }

        // START_NOT_STICKY means the system does not recreate the service to redeliver this wait
        // if the process is killed.
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ChatSyncForegroundService",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * With FLAG_NO_CREATE, getActivity returns null instead of creating a PendingIntent, so the
     * result reports whether a matching activity PendingIntent with request code 1243 already
     * exists; the notification shade itself is not inspected.
     */
    private boolean isNotificationVisible() {
        boolean isVisible = PendingIntent.getActivity(this, 1243, new Intent(this, DoorSplashScreen.class),
                PendingIntent.FLAG_NO_CREATE) != null;
        Logger.error("ChatSyncForegroundServi", "isNotificationVisible : " + isVisible);
        return isVisible;
    }

    private void removeChatListener() {
        // Does nothing until onStartCommand has attached a listener.
        if (chatRef != null && chatListener != null)
            chatRef.removeEventListener(chatListener);
    }

    private void cancelTimeout() {
        // Called only from onDataChange; it removes the pending timeout from the Handler that
        // posted it.
        if (handler != null && timeoutRunnable != null)
            handler.removeCallbacks(timeoutRunnable);
    }
}
