/*
 * Turns Firebase Cloud Messaging data pushes into Android notifications, activity or service
 * starts, and in-app event-bus events. onMessageReceived handles food orders first, then MoEngage
 * payloads, drops everything else when no user email is stored, and routes the rest by the
 * payload's messageType to builders for general, check-in, visitor approval, chat, forum, VoIP and
 * generic messages. The builders share the static notificationManager, the static chat and forum
 * lists that collect message history across pushes, and lastNotificationId, through which a later
 * REMOVE_NOTI_SCREEN push cancels an approval. Most builders post on channel "NOBROKER_1", attach
 * a dismiss broadcast and then hide the platform's right_icon view. Image downloads and activity
 * starts happen synchronously, relying on onMessageReceived running off the main thread.
 */
package com.app.nobrokerhood.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.activities.DoorSplashScreen;
import com.app.nobrokerhood.activities.FamilySosActivity;
import com.app.nobrokerhood.activities.ForumDetailOrReplyActivity;
import com.app.nobrokerhood.activities.NotificationActivityForApproval;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.app.GlideUtils;
import com.app.nobrokerhood.audio.SettingsContentObserver;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.foodorder.FoodOrderApprovalActivity;
import com.app.nobrokerhood.foodorder.FoodOrderNotificationReceiver;
import com.app.nobrokerhood.foodorder.FoodOrderParser;
import com.app.nobrokerhood.models.CallNotificationModel;
import com.app.nobrokerhood.models.ChatModel;
import com.app.nobrokerhood.models.FoodOrder;
import com.app.nobrokerhood.models.MyEvent;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.User;
import com.app.nobrokerhood.services.ChatSyncForegroundService;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.RingtonePlayer;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.push.PushManager;
import com.garroro.VoipActivity;
import com.garroro.VoipEvents;
import com.garroro.VoipService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service instance lives only while the system keeps it running, so anything that must last from
 * one push to the next is held in static fields. This also lets ForumStatusListener read the
 * notification manager and lets ForumClearTask call cancelNotification without holding an
 * instance.
 */
public class DoorFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Chat pushes recorded in this process, in arrival order, with one ChatModel for each NEW_CHAT
     * push that got past the chat-screen check. notifyAboutChatMessage rebuilds a thread's whole
     * conversation from the matching entries on every push, which is how one notification can show
     * several messages. The list is recreated when null and cut back once it holds more than ten
     * entries.
     */
    public static List<ChatModel> chatNotifications = new ArrayList<>();

    /**
     * Forum pushes recorded in this process, one entry per push that passed the screen and login
     * checks, stored with the forum ID in the thread slot. In the code shown, only its size is
     * read, to set isMultipleForumMessage on the launch intent.
     */
    public static List<ChatModel> forumNotifications = new ArrayList<>();

    /**
     * Passed to setVibrate and setVibrationPattern, where the values alternate between waiting and
     * vibrating and start with a wait. The sequence is 1000 ms off, 1000 ms on, 1000 ms off, 1000
     * ms on, 1000 ms off, so the device buzzes twice for one second each over five seconds.
     */
    public static final long[] vibrationPattern = {1000, 1000, 1000, 1000, 1000};
    /**
     * ID of the most recent visitor-approval notification, written by showApprovalNotification and
     * read when a REMOVE_NOTI_SCREEN push arrives; 0 means none has been shown in this process.
     * Only the latest ID is kept, so with two approvals on screen only the second can be cancelled
     * this way.
     */
    static int lastNotificationId = 0;

    /**
     * Shared by every builder here and by ForumStatusListener. Most show methods reassign it
     * before posting. showImageNotification only reads it, so it depends on notifyGeneral having
     * set it first.
     */
    static NotificationManager notificationManager;

    String uniqueCode;

    /**
     * The millisecond clock is a long, and the cast keeps only its low 32 bits. IDs can therefore
     * be negative, and they repeat after 2^32 ms, about 49.7 days. Two calls in the same
     * millisecond return the same ID, and a later notification with the same tag and ID replaces
     * the earlier one.
     */
    public static int createNotificationId() {
        long time = new Date().getTime();
        Logger.info("DoorFirebaseMessagingSe", "generated notification ID " + time);
        return (int) time;
    }

    /**
     * Chooses the expanded layout. When imageUrl names an image, it returns a BigPictureStyle with
     * subTextMessage as the expanded title and largeMessage as the summary. Otherwise it returns a
     * BigTextStyle with the same title and with largeMessage as both the summary and the expanded
     * text. With styled true, the message first goes through AppUtils.buildStyledText.
     */
    private NotificationCompat.Style buildNotificationStyle(String largeMessage, String subTextMessage, String imageUrl, boolean styled) {
        // A URL equal to the text "null", in any letter case, is treated like an empty one and
        // gets the text style.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase("null")) {
            Bitmap bitmap = null;
            try {
                // submit().get() blocks until Glide has downloaded and decoded the image, so this
                // must run off the main thread, where Glide refuses synchronous loads. Any failure
                // is printed and leaves bitmap null. The picture style is still returned, with its
                // title and summary but no picture.
                bitmap =
                        GlideUtils.with(DoorAppController.getInstance().getApplicationContext())
                                .asBitmap()
                                .load((imageUrl))
                                .submit()
                                .get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationCompat.BigPictureStyle bigPictureStyle
                    = new NotificationCompat.BigPictureStyle();
            if (styled) {
                bigPictureStyle.setSummaryText(AppUtils.buildStyledText(largeMessage));
            } else {
                bigPictureStyle.setSummaryText(largeMessage);
            }
            bigPictureStyle.setBigContentTitle(subTextMessage);
            if (bitmap != null) {
                bigPictureStyle.bigPicture(bitmap);
            }
            return bigPictureStyle;
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(subTextMessage);
            if (styled) {
                bigTextStyle.setSummaryText(AppUtils.buildStyledText(largeMessage));
                bigTextStyle.bigText(AppUtils.buildStyledText(largeMessage));
            } else {
                bigTextStyle.setSummaryText((largeMessage));
                bigTextStyle.bigText((largeMessage));
            }
            return bigTextStyle;
        }
    }

    /**
     * Shows or updates one notification per chat thread. The new message is recorded in
     * chatNotifications, every recorded message of the same thread is gathered into a
     * MessagingStyle, and the result is posted under tag "chat_tag" with the thread's first
     * notification ID. Each push therefore replaces the thread's previous notification instead of
     * adding another. A Reply action with inline text input sends the answer to
     * NotificationActionReceiver. Exceptions inside the try block are logged and leave nothing
     * posted.
     */
    private void notifyAboutChatMessage(DoorFirebaseMessagingService context, int notificationID,
                                        String title, String mbody, String sbody,
                                        String uniqueCode, String societyId, String threadId) {

        Logger.debug("chat_notification", "received ID: notifyAboutCheckinCheckOut deepLink chat message : " + mbody + ",threadId:" + threadId);
        // While the chat screen is showing, the push is neither recorded nor shown, so it also
        // stays out of conversations rebuilt later.
        if (ChatActivity.isChatVisible) {
            return;
        }

        if (chatNotifications == null) {
            chatNotifications = new ArrayList<>();
        }
        String messageText = mbody;
        // unescapeJava turns escape sequences in the text, such as a backslash followed by n, into
        // the characters they stand for. Mention markers are then replaced with names. A null or
        // empty body skips both steps.
        if (!TextUtils.isEmpty(messageText)) {
            messageText = StringEscapeUtils.unescapeJava(messageText);
            messageText = AppUtils.getInstance().replaceMentionsWithNames(new SpannableStringBuilder(messageText));
        }
        try {
            // Builds the sender label. A title over 10 characters is cut to its first 9 and
            // capitalised if it starts with a letter, so "abcdefghijkl" becomes "Abcdefghi". A
            // title of 2 to 10 characters only has its first character upper-cased, and a
            // one-character title is kept as is. A null title throws here and ends in the catch
            // below.
            String personShortName = title;
            if (title.length() > 10) {
                personShortName = title.substring(0, 9);

                if (Character.isAlphabetic(personShortName.charAt(0))) {
                    personShortName = personShortName.substring(0, 1).toUpperCase() + personShortName.substring(1, personShortName.length());
                }
            } else if (title.length() > 1) {
                personShortName = title.substring(0, 1).toUpperCase() + title.substring(1, title.length());
            }

            // personShortName is empty only when the title itself is empty, so the else branch
            // stores that empty title as the name.
            if (!TextUtils.isEmpty(personShortName)) {
                chatNotifications.add(new ChatModel(messageText, threadId, personShortName, notificationID));
            } else {
                if (title.length() > 8) {
                    if (Character.isAlphabetic(title.charAt(0))) {
                        title = title.substring(0, 1).toUpperCase() + title.substring(1, title.length());
                    }
                }

                chatNotifications.add(new ChatModel(messageText, threadId, title, notificationID));
            }

            // The message was recorded before this logged-out check. A push received while logged
            // out therefore still joins the thread history, but nothing is posted for it.
            String email =
                    PreferenceStore.getInstance().getString(DoorAppController.getInstance().getApplicationContext(), "user_email", "");
            if (email == null || email.equalsIgnoreCase("")) {
                return;
            }
            // "Me" is the display name MessagingStyle uses for the device's own user; each added
            // message carries its own sender name.
            NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle("Me");
            int id = 0;

            // Collects this thread's messages in arrival order and gives them one shared ID: the
            // first match supplies id, and every later match is rewritten to it. Example: pushes
            // for thread T created IDs 500 and 600, so the loop sets id to 500, changes the second
            // entry to 500, and the notification is posted as 500, replacing the one shown
            // earlier. Entries with a null thread ID are skipped, and matching ignores case.
            Iterator<ChatModel> iterator = chatNotifications.iterator();
            while (iterator.hasNext()) {
                ChatModel chatModel = iterator.next();
                if (chatModel.getThreadId() != null) {
                    if (chatModel.getThreadId().equalsIgnoreCase(threadId)) {
                        if (id == 0) {
                            id = chatModel.getNotificationId();
                        } else {
                            chatModel.setNotificationId(id);
                        }
                        // Each message is stamped with the time of this rebuild, not its arrival
                        // time, so the whole thread shows the moment of the latest push.
                        style.addMessage(new NotificationCompat.MessagingStyle.Message(AppUtils.buildStyledText(chatModel.getText()), System.currentTimeMillis(), chatModel.getName()));
                    }
                }
            }

            notificationManager =
                    (NotificationManager) DoorAppController.getInstance().getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel;
            // On Android 8 and later a notification needs a channel. Re-creating "NOBROKER_1" when
            // it already exists leaves its sound, vibration and importance as first created and
            // only updates details such as its name. The first creation on a device therefore
            // fixes how the channel behaves.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "NOBROKER_1";
                CharSequence CHANNEL_NAME = "Society Alerts";
                int importance = notificationManager.IMPORTANCE_HIGH; //Set the importance level
                mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                notificationManager.createNotificationChannel(mChannel);
            }

            // The broadcast's request code is the thread's shared ID, so every push for a thread
            // reuses one PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras. The extras
            // keyintenthelp 101, notificationId, chatThreadId and societyId reach
            // NotificationActionReceiver along with the typed reply.
            PendingIntent chatReplyIntent =
                    PendingIntent.getBroadcast
                            (DoorAppController.getInstance().getApplicationContext(),
                                    (id != 0) ? id : notificationID,
                                    new Intent(DoorAppController.getInstance().getApplicationContext(), NotificationActionReceiver.class)
                                            .putExtra("keyintenthelp", 101)
                                            .putExtra("notificationId", (id != 0) ? id : notificationID)
                                            .putExtra("chatThreadId", threadId)
                                            .putExtra("societyId", societyId),
                                    PendingIntent.FLAG_UPDATE_CURRENT);


            // The typed reply is delivered under the result key "ChatReply". Forum replies use
            // "NotificationReply", so the two kinds can be told apart by key.
            RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder("ChatReply");
            remoteInputBuilder.setLabel(getString(R.string.enter_reply));
            RemoteInput remoteInput = remoteInputBuilder.build();

            NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(R.drawable.ic_send, getString(R.string.reply_now), chatReplyIntent);
            action.addRemoteInput(remoteInput);
            NotificationCompat.Action replyButtonWithKeyboard = action.build();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(DoorAppController.getInstance().getApplicationContext(), "NOBROKER_1");
            builder.setColor(ContextCompat.getColor(DoorAppController.getInstance().getApplicationContext(), R.color.colorAccent));
            builder.setSmallIcon(R.drawable.notification_small);

            Bitmap largeIcon = BitmapFactory.decodeResource(DoorAppController.getInstance().getApplicationContext().getResources(), R.drawable.stayeasy_small);
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle("You have a new message");
            builder.setTicker("You have a new message");
            builder.addAction(replyButtonWithKeyboard);
            builder.setChannelId("NOBROKER_1");
            builder.setContentText(AppUtils.buildStyledText(messageText));
            // DEFAULT_ALL requests the default sound, vibration and lights. On Android 8 and later
            // the channel's own settings decide these instead.
            builder.setDefaults(Notification.DEFAULT_ALL);

            // isMultipleMessage is true whenever more than one chat entry is recorded across all
            // threads, not just this one.
            Intent appIntent =
                    new Intent(DoorAppController.getInstance().getApplicationContext(), DoorSplashScreen.class);
            Logger.verbose("chat_notification", "chatlistsize:" + chatNotifications.size());
            if (chatNotifications.size() > 1) {
                appIntent.putExtra("isMultipleMessage", true);
            } else {
                appIntent.putExtra("isMultipleMessage", false);
            }
            appIntent.putExtra("chatSocietyId", societyId);
            appIntent.putExtra("chatThreadId", threadId);
            // SINGLE_TOP delivers the intent to a splash screen already at the top of the task
            // instead of creating another.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            TaskStackBuilder stackBuilder =
                    TaskStackBuilder.create(DoorAppController.getInstance().getApplicationContext());
            stackBuilder.addNextIntentWithParentStack(appIntent);

            // The content intent uses this push's own notificationID as its request code, not the
            // shared thread ID. FLAG_CANCEL_CURRENT discards any earlier PendingIntent with that
            // code, so a tap opens the app with this push's extras.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            if (chatNotifications.size() > 10) {
                chatNotifications = chatNotifications.subList(chatNotifications.size() - 10, chatNotifications.size() - 1);
            }
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle("You have a new message");
            // The MessagingStyle built above becomes the expanded layout, listing every recorded
            // message of this thread.
            builder.setStyle(style);
            builder.setAutoCancel(true);
            // Swiping the notification away sends the dismiss broadcast, which here also carries
            // threadId; its request code is this push's ID, not the shared one.
            builder.setDeleteIntent(getDismissIntentWithThread(notificationID, DoorAppController.getInstance().getApplicationContext(),
                    "CHAT", "chat_message", this.uniqueCode, threadId));
            Notification notification = builder.build();
            // Looks up the framework's internal view id "right_icon" in package "android" and
            // hides that view in each layout the built notification has. getIdentifier returns 0
            // when the platform has no such id, and then nothing is changed. The content view is
            // changed only when a content intent is set; the heads-up and big views are changed
            // whenever they exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int contentViewIconId =
                        DoorAppController.getInstance().getApplicationContext().getResources().getIdentifier(
                                "right_icon", "id", android.R.class.getPackage().getName());
                if (0 != contentViewIconId) {
                    if (notification.contentIntent != null && notification.contentView != null) {
                        notification.contentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                    }
                    if (notification.headsUpContentView != null) {
                        notification.headsUpContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                    }

                    if (notification.bigContentView != null) {
                        notification.bigContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                    }
                }
            }
            Logger.verbose("chat_notification", "new notification: chat" + ":" + chatNotifications.size());
            Logger.error("DoorFirebaseMessagingSe", String.valueOf((id != 0) ? id : notificationID));
            // Tag "chat_tag" plus the thread's shared ID identify the notification, so this call
            // replaces the thread's previous one. The tag keeps these IDs apart from other kinds
            // posted under the same number.
            notificationManager.notify("chat_tag", id == 0 ? notificationID : id, notification);
        } catch (Exception e) {
            // Any failure from the name handling onward, including a null title or an error from
            // the system while posting, is only logged.
            Logger.logException(e);
        }
    }

    /**
     * Posts one notification per forum push under tag "forum_tag" with its own new ID, showing the
     * post's picture when imageUrl is set. Replies and new posts get an inline Reply action; likes
     * do not. When the post-delete feature is on, it also watches the post's status in Realtime
     * Database so ForumStatusListener can overwrite the notification once the post is deleted.
     * There is no try block here, so exceptions reach onMessageReceived, which logs them.
     */
    private void notifyAboutForumMessage(DoorFirebaseMessagingService context, int notificationID,
                                         String title, String mbody, String sbody,
                                         String uniqueCode, String societyId, String forumId, String replyId, String imageUrl, boolean isForumLike) {

        Logger.debug("DoorFirebaseMessagingSe", "received ID: notifyAboutCheckinCheckOut deepLink chat message : " + mbody);

        // Nothing is recorded or shown while a forum detail screen is resumed.
        if (ForumDetailOrReplyActivity.isResumed) {
            return;
        }
        String email =
                PreferenceStore.getInstance().getString(DoorAppController.getInstance().getApplicationContext(), "user_email", "");
        // A logged-out user gets nothing, and, unlike the chat path, the message is not recorded
        // either.
        if (email == null || email.equalsIgnoreCase("")) {
            return;
        }

        if (forumNotifications == null) {
            forumNotifications = new ArrayList<>();
        }
        String messageText = mbody;
        if (!TextUtils.isEmpty(messageText)) {
            messageText = StringEscapeUtils.unescapeJava(messageText);
            messageText = AppUtils.getInstance().replaceMentionsWithNames(new SpannableStringBuilder(messageText));
        }
        // Recorded with the forum ID in the thread slot and no sender name.
        forumNotifications.add(new ChatModel(messageText, forumId, null, notificationID));

        notificationManager =
                (NotificationManager) DoorAppController.getInstance().getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "NOBROKER_1";
            CharSequence CHANNEL_NAME = "Society Alerts";
            int importance = notificationManager.IMPORTANCE_HIGH; //Set the importance level
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        RemoteInput.Builder remoteInputBuilder;
        NotificationCompat.Action replyButtonWithKeyboard = null;

        // Likes carry no reply action. For replies and new posts, the broadcast's request code is
        // this push's ID, and its extras give the receiver the society, forum and reply IDs along
        // with the text typed under the key "NotificationReply".
        if (!isForumLike) {
            PendingIntent forumReplyIntent =
                    PendingIntent.getBroadcast
                            (DoorAppController.getInstance().getApplicationContext(),
                                    notificationID,
                                    new Intent(DoorAppController.getInstance().getApplicationContext(), NotificationActionReceiver.class)
                                            .putExtra("keyintenthelp", 101)
                                            .putExtra("notificationId", notificationID)
                                            .putExtra("societyId", societyId)
                                            .putExtra("forumId", forumId)
                                            .putExtra("replyId", replyId),
                                    PendingIntent.FLAG_UPDATE_CURRENT);

            remoteInputBuilder = new RemoteInput.Builder("NotificationReply");
            remoteInputBuilder.setLabel(getString(R.string.enter_reply));
            RemoteInput remoteInput = remoteInputBuilder.build();

            NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(R.drawable.ic_send, getString(R.string.reply_now), forumReplyIntent);
            action.addRemoteInput(remoteInput);
            replyButtonWithKeyboard = action.build();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(DoorAppController.getInstance().getApplicationContext(), "NOBROKER_1");
        builder.setColor(ContextCompat.getColor(DoorAppController.getInstance().getApplicationContext(), R.color.colorAccent));
        builder.setSmallIcon(R.drawable.notification_small);

        Bitmap largeIcon = BitmapFactory.decodeResource(DoorAppController.getInstance().getApplicationContext().getResources(), R.drawable.stayeasy_small);
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setTicker(title);

        builder.setChannelId("NOBROKER_1");
        builder.setContentText(AppUtils.buildStyledText(messageText));

        // replyButtonWithKeyboard is non-null only when isForumLike is false, so the inner check
        // holds whenever it is reached.
        if (replyButtonWithKeyboard != null) {
            if (!isForumLike)
                builder.addAction(replyButtonWithKeyboard);
        }
        builder.setDefaults(Notification.DEFAULT_ALL);

        // The splash screen receives the forum and reply IDs and whether this was a like.
        // isMultipleForumMessage is true once more than one forum push has been recorded in this
        // process.
        Intent appIntent =
                new Intent(DoorAppController.getInstance().getApplicationContext(), DoorSplashScreen.class);
        Logger.verbose("chat_notification", "forumList:" + forumNotifications.size());
        if (forumNotifications.size() > 1) {
            appIntent.putExtra("isMultipleForumMessage", true);
        } else {
            appIntent.putExtra("isMultipleForumMessage", false);
        }
        appIntent.putExtra("chatSocietyId", societyId);
        appIntent.putExtra("chatForumId", forumId);
        appIntent.putExtra("chatReplyId", replyId);
        appIntent.putExtra("isForumOrReplyLike", isForumLike);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder =
                TaskStackBuilder.create(DoorAppController.getInstance().getApplicationContext());
        stackBuilder.addNextIntentWithParentStack(appIntent);

        // FLAG_CANCEL_CURRENT, with this push's ID as the request code, drops any older
        // PendingIntent that used the same code, so the extras set above are the ones delivered.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        // Uses styled text, unlike the general and check-in paths. A given image is downloaded
        // synchronously inside buildNotificationStyle.
        builder.setStyle(buildNotificationStyle(messageText, title, imageUrl, true));
        builder.setAutoCancel(true);
        // Dismissal is reported with type "CHAT" and event "chat_message" and no thread ID, the
        // same labels as chat notifications.
        builder.setDeleteIntent(getDismissIntent(notificationID, DoorAppController.getInstance().getApplicationContext(),
                "CHAT", "chat_message", this.uniqueCode));
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int contentViewIconId =
                    DoorAppController.getInstance().getApplicationContext().getResources().getIdentifier(
                            "right_icon", "id", android.R.class.getPackage().getName());
            if (0 != contentViewIconId) {
                if (notification.contentIntent != null && notification.contentView != null) {
                    notification.contentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }

                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
            }
        }
        Logger.verbose("chat_notification", "new notification::" + chatNotifications.size());
        // Each forum push keeps its own ID, so several forum notifications can be on screen at
        // once. Chat notifications, by contrast, are merged per thread.
        notificationManager.notify("forum_tag", notificationID, notification);

        // The second builder copies the icons, title and text but has no content intent, delete
        // intent, style or action. It is what ForumStatusListener posts over this notification
        // when the post is deleted.
        if (AppUtils.getChatConfiguration().isEnablePostDeleteFeature()) {
            NotificationCompat.Builder forumBuilder = new NotificationCompat.Builder(DoorAppController.getInstance().getApplicationContext(), "NOBROKER_1");
            forumBuilder.setColor(ContextCompat.getColor(DoorAppController.getInstance().getApplicationContext(), R.color.colorAccent));
            forumBuilder.setSmallIcon(R.drawable.notification_small);

            forumBuilder.setLargeIcon(BitmapFactory.decodeResource(DoorAppController.getInstance().getApplicationContext().getResources(), R.drawable.stayeasy_small));
            forumBuilder.setContentTitle(title);
            forumBuilder.setTicker(title);

            forumBuilder.setChannelId("NOBROKER_1");
            forumBuilder.setContentText(AppUtils.buildStyledText(messageText));

            // Watches chat/<societyId>/forum/<forumId>/status, for example
            // chat/S1/forum/F9/status. The listener stays attached until it sees a DELETED status,
            // so one listener per forum push can stay registered while the app runs.
            DatabaseReference mForumStatusReference = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("chat/" + societyId)
                    .child("forum")
                    .child(forumId)
                    .child("status");
            ValueEventListener listener = new ForumStatusListener(this, notificationID, forumBuilder, mForumStatusReference);
            mForumStatusReference.addValueEventListener(listener);
        }
    }

    /**
     * Tells the notification status API that a push arrived by posting id and status RECEIVED. The
     * response is only logged, and failures go to Logger.logException.
     */
    private void sendReceivedStatus(String id) {
        ResponseCallback callback = new ResponseCallback<Response>() {

            @Override
            public void onSuccess(Response response) {

                Logger.error("PushTrace", "onSuccess:" + "screenOpenTrack " + response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("status", "RECEIVED");

        ApiRequest screenOpenTrackingRequest =
                new ApiRequest<>(ApiUrls.NOTIFICATION_STATUS_URL,
                        params, Request.Method.POST, callback, Response.class);


        // The request is built for any input but sent only when id is non-empty.
        if (!TextUtils.isEmpty(id)) {
            screenOpenTrackingRequest.send(AppUtils.getRequestHeaders());
        }

    }

    /**
     * Creates a channel with the given ID and name at high importance on Android 8 and later. On
     * older versions it only refreshes the shared notificationManager. If the channel already
     * exists, this call does not raise its importance.
     */
    public static void createHighPriorityChannel(Context context, String channelID, String channelName) {
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = notificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannels() != null
                && notificationManager.getNotificationChannels().size() > 0) {
            notificationManager.getNotificationChannels().get(0).setVibrationPattern(vibrationPattern);
            notificationManager.getNotificationChannels()
                    .get(0).setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.getNotificationChannels().get(0).setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationManager.getNotificationChannels().get(0).enableVibration(true);
        }
    }

    /**
     * Same as createHighPriorityChannel but at low importance, which shows notifications without
     * sound.
     */
    public static void createLowPriorityChannel(Context context, String channelID, String channelName) {
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = notificationManager.IMPORTANCE_LOW; //Set the importance level
            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannels() != null
                && notificationManager.getNotificationChannels().size() > 0) {
            notificationManager.getNotificationChannels().get(0).setVibrationPattern(vibrationPattern);
            notificationManager.getNotificationChannels()
                    .get(0).setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.getNotificationChannels().get(0).setImportance(NotificationManager.IMPORTANCE_LOW);
            notificationManager.getNotificationChannels().get(0).enableVibration(true);
        }
    }

    /**
     * Stops the ringtone that the approval and food-order paths may have started; an exception
     * from the player is logged, not thrown.
     */
    public static void clearApprovalAlerts() {

        try {
            com.app.nobrokerhood.app.RingtonePlayer.getInstance().stopRingtone();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Forwards to startChatSync unchanged; type becomes the chatType extra.
     */
    private void startChatSyncService(String societyId, String threadId, String type) {
        startChatSync(societyId, threadId, type);
    }

    /**
     * Alerts the resident to a visitor waiting for approval. It opens
     * NotificationActivityForApproval straight away and also posts a high-priority call-category
     * notification whose custom layout has allow and deny click areas. On Android 6 and earlier it
     * uses a big-text style with actions from button1 and button2 instead. Vibration is requested
     * directly, and the ringtone plays only in normal ringer mode, outside a call and with
     * notifications allowed. The ID is kept in lastNotificationId for later removal.
     */
    private void showApprovalNotification(Context context
            , int notificationID, String title, String mbody, String sbody, String deepLink,
                                          String messageType, String eventName, String uniqueCode, JSONObject button1, JSONObject button2, String visitId, String profileId, String profileAndVisitJson, String identifier, String isVisitorWearMask, String visitorTemperature, String visitorHealthValue) {

        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Kept so that a REMOVE_NOTI_SCREEN push can cancel exactly this notification; a newer
        // approval overwrites it.
        DoorFirebaseMessagingService.lastNotificationId = notificationID;

        NotificationChannel mChannel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "NOBROKER_1";
            CharSequence CHANNEL_NAME = "Society Alerts";
            int importance = notificationManager.IMPORTANCE_HIGH; //Set the importance level
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            // Clearing the sound takes effect only when this call creates the channel. If
            // "NOBROKER_1" already exists with sound, it keeps that sound. Audible alerting for
            // approvals comes from RingtonePlayer further down.
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
        Intent intent =
                new Intent(DoorAppController.getInstance().getApplicationContext(), NotificationActivityForApproval.class);
        // A unique content URI per call, made from the current time in ms, gives the intent
        // different data each time. The system therefore never treats it as equal to an earlier
        // approval intent and never merges their PendingIntents.
        intent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
        intent.putExtra("messageType", messageType);
        intent.putExtra("uniqueCode", uniqueCode);
        intent.putExtra("visitId", visitId);
        intent.putExtra("notificationId", notificationID);
        intent.putExtra("profileAndVisitJson", profileAndVisitJson);
        intent.putExtra("isVisitorWearMask", isVisitorWearMask);
        intent.putExtra("visitorTemperature", visitorTemperature);
        intent.putExtra("visitorHealthValue", visitorHealthValue);
        intent.putExtra("identifier", identifier);
        intent.putExtra("deeplink", deepLink);

        // NEW_TASK is required to start an activity from a service, and together with CLEAR_TASK
        // it makes the approval screen the only activity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        // Request code 0 is shared by every approval, but the unique data URI keeps each
        // full-screen intent separate.
        PendingIntent notificationIntent = PendingIntent.getActivity(DoorAppController.getInstance().getApplicationContext(),
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView_approve_deny = new RemoteViews(context.getPackageName(), R.layout.approval_notification_layout);
        contentView_approve_deny.setTextViewText(R.id.titleTextView, title);
        contentView_approve_deny.setTextViewText(R.id.descriptionTextView, mbody);

        // The deny and allow intents share notificationID as their request code and carry the same
        // extras; their different actions make them separate PendingIntents. Here notificationTAG
        // is the uniqueCode passed in, turned into a string.
        Intent denyIntent = new Intent(context, NotificationActionReceiver.class);
        denyIntent.setAction("deny");
        denyIntent.putExtra("id", "123");
        denyIntent.putExtra("notificationID", notificationID);
        denyIntent.putExtra("messageType", messageType);
        denyIntent.putExtra("uniqueCode", uniqueCode);
        denyIntent.putExtra("notificationTAG", uniqueCode + "");
        denyIntent.putExtra("visitId", visitId);
        denyIntent.putExtra("eventCategory", messageType + "-" + eventName);
        PendingIntent denyPendingIntent = PendingIntent.getBroadcast(context, notificationID, denyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView_approve_deny.setOnClickPendingIntent(R.id.linearLayoutDeny, denyPendingIntent);

        Intent approveIntent = new Intent(context, NotificationActionReceiver.class);
        approveIntent.setAction("allow");
        approveIntent.putExtra("id", "123");
        approveIntent.putExtra("notificationID", notificationID);
        approveIntent.putExtra("messageType", messageType);
        approveIntent.putExtra("uniqueCode", uniqueCode);
        approveIntent.putExtra("notificationTAG", uniqueCode + "");
        approveIntent.putExtra("visitId", visitId);
        approveIntent.putExtra("eventCategory", messageType + "-" + eventName);
        PendingIntent approvePendingIntent = PendingIntent.getBroadcast(context, notificationID, approveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView_approve_deny.setOnClickPendingIntent(R.id.linearLayoutApprove, approvePendingIntent);


        // Call category and high priority let Android versions before 8 show this as a heads-up
        // alert; from 8 on, the channel decides. The DEFAULT_ALL set in this chain is replaced
        // further down.
        NotificationCompat.Builder builderNoTitle = new NotificationCompat.Builder(context, "NOBROKER_1")
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setSmallIcon(R.drawable.notification_small)
                .setBadgeIconType(R.drawable.badge_icon)
                .setContentTitle(title)
                .setTicker(title)
                .setSound(null)
                .setChannelId("NOBROKER_1")
                .setCategory(Notification.CATEGORY_CALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentText(mbody)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setDeleteIntent(getDismissIntent(notificationID, context,
                        messageType, eventName, uniqueCode));

        // Android 10 and later get the full-screen intent plus the custom layout. Android 6 and
        // earlier get plain big text, with buttons added further down. Android 7 to 9 get the
        // custom layout only. Every branch also starts the approval activity directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builderNoTitle.setFullScreenIntent(notificationIntent, true);
            builderNoTitle.setCustomContentView(contentView_approve_deny);
            builderNoTitle.setCustomBigContentView(contentView_approve_deny);
            builderNoTitle.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            startActivity(intent);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(mbody);
            builderNoTitle.setStyle(bigTextStyle);
            startActivity(intent);
        } else {
            builderNoTitle.setCustomContentView(contentView_approve_deny);
            builderNoTitle.setCustomBigContentView(contentView_approve_deny);
            builderNoTitle.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            startActivity(intent);
        }
        // The content intent reopens the same approval intent through a back stack built from its
        // declared parents. FLAG_CANCEL_CURRENT with notificationID as the code replaces any
        // earlier PendingIntent that used that code.
        TaskStackBuilder stackBuilder =
                TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_CANCEL_CURRENT);

        // setDefaults replaces the earlier value instead of adding to it, so the DEFAULT_ALL set
        // above is dropped and no default sound is requested. Sound comes only from RingtonePlayer
        // below.
        builderNoTitle.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        builderNoTitle.setContentIntent(resultPendingIntent);

        // Only on Android 6 and earlier, where the custom layout is not used, do the payload's
        // buttons become actions. A button needs show equal to "true", ignoring case, and a title
        // of allow, deny or call. optString returns an empty string for missing keys, so such
        // buttons are skipped. button2 is added before button1, so button1 Allow with button2 Deny
        // gives the actions Deny then Allow.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (null != button2 && button2.optString("show").equalsIgnoreCase("true")) {

                if (button2.optString("title").equalsIgnoreCase("allow")) {
                    builderNoTitle.addAction(R.drawable.ic_done_black_24dp, "" + button2.optString("title"), getAllowPendingIntent(context, notificationID, messageType, eventName, visitId, builderNoTitle));
                }
                if (button2.optString("title").equalsIgnoreCase("deny")) {
                    builderNoTitle.addAction(R.drawable.ic_close_black_24dp, "" + button2.optString("title"), getDenyPendingIntent(context, notificationID, messageType, eventName, visitId));
                }
                if (button2.optString("title").equalsIgnoreCase("call")) {
                    builderNoTitle.addAction(R.drawable.ic_family_call, "" + button2.optString("title"), getCallPendingIntent(context, notificationID, messageType, eventName));
                }
            }
            if (null != button1 && button1.optString("show").equalsIgnoreCase("true")) {
                if (button1.optString("title").equalsIgnoreCase("allow")) {
                    builderNoTitle.addAction(R.drawable.ic_done_black_24dp, "" + button1.optString("title"), getAllowPendingIntent(context, notificationID, messageType, eventName, visitId, builderNoTitle));
                }
                if (button1.optString("title").equalsIgnoreCase("deny")) {
                    builderNoTitle.addAction(R.drawable.ic_close_black_24dp, "" + button1.optString("title"), getDenyPendingIntent(context, notificationID, messageType, eventName, visitId));
                }
                if (button1.optString("title").equalsIgnoreCase("call")) {
                    builderNoTitle.addAction(R.drawable.ic_family_call, "" + button1.optString("title"), getCallPendingIntent(context, notificationID, messageType, eventName));
                }
            }
        }
        // The notification is built here, after the actions above have been added.
        Notification notification = builderNoTitle.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int contentViewIconId =
                    context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (0 != contentViewIconId) {
                if (notification.contentIntent != null && notification.contentView != null) {
                    notification.contentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }

                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
            }
        }
        // vibrateDevice is called before, and regardless of, the ringer-mode check.
        AppUtils.getInstance().vibrateDevice();

        // The ringtone can play only in normal ringer mode; silent and vibrate modes are just
        // logged.
        AudioManager audioManager = (AudioManager) DoorAppController.getInstance().getApplicationContext().getSystemService(AUDIO_SERVICE);
        int ringermode = audioManager.getRingerMode();
        switch (ringermode) {
            case AudioManager.RINGER_MODE_SILENT:
                Logger.info("MyApp", "Silent mode");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Logger.info("MyApp", "Vibrate mode");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Logger.info("MyApp", "Normal mode");
                boolean isChannelBlocked = false;
                // On Android 8 and later, a channel the user has switched off (importance NONE)
                // counts as blocked and is logged as an analytics event, and the ringtone is then
                // skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if ((notification.getChannelId() != null
                            && AppUtils.getNotificationChannel(notification.getChannelId()) != null
                            && AppUtils.getNotificationChannel(notification.getChannelId())
                            .getImportance() == NotificationManager.IMPORTANCE_NONE)) {
                        isChannelBlocked = true;

                        AppUtils.getInstance().logEventForCategory("notification_disabled");
                    }
                }
                // The ringtone also stays off during a VoIP-style call (MODE_IN_COMMUNICATION) and
                // when the app's notifications are disabled.
                if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION && !AppUtils.getInstance().areNotificationsDisabled(DoorAppController.getInstance()) && !isChannelBlocked) {
                    //play sound
                    com.app.nobrokerhood.app.RingtonePlayer.getInstance().playRingtoneForNotification();
                }
                break;
        }


        // Posted without a tag, which is why cancelNotification, which cancels by ID alone, can
        // remove it later.
        notificationManager.notify(notificationID, notification);

    }

    /**
     * Shows an incoming food order with accept and reject controls, keyed by the order's ID. It
     * starts FoodOrderApprovalActivity straight away and posts a notification that times out after
     * a minute. Swiping it away broadcasts a cancel action to FoodOrderNotificationReceiver.
     */
    private void showFoodOrderNotification(Context context
            , FoodOrder order, String title, String mbody) {

        // Hashing the order ID gives a stable notification ID, so a repeated push for the same
        // order replaces its notification and reuses its PendingIntents instead of adding new
        // ones. A null ID throws here.
        String id = order.getBody().getId();
        int notificationID = id.hashCode();

        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "NOBROKER_1";
            CharSequence CHANNEL_NAME = "Society Alerts";
            int importance = notificationManager.IMPORTANCE_HIGH; //Set the importance level
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Only NEW_TASK is set, since starting an activity from a service requires it. The whole
        // order travels under food.order.extra.
        Intent intent =
                new Intent(DoorAppController.getInstance().getApplicationContext(), FoodOrderApprovalActivity.class);
        intent.putExtra("food.order.extra", order);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent notificationIntent = PendingIntent.getActivity(DoorAppController.getInstance().getApplicationContext(),
                notificationID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView_approve_deny = new RemoteViews(context.getPackageName(), R.layout.approval_notification_layout);
        contentView_approve_deny.setTextViewText(R.id.titleTextView, title);
        contentView_approve_deny.setTextViewText(R.id.descriptionTextView, mbody);

        // The reject, accept and cancel broadcasts share the order's ID as their request code;
        // their different actions keep them separate PendingIntents, and each one carries the
        // whole order.
        Intent rejectAction = new Intent(context, FoodOrderNotificationReceiver.class);
        rejectAction.setAction("android.action.food.reject");
        rejectAction.putExtra("android.extra.food.order", order);
        PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(context, notificationID, rejectAction, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView_approve_deny.setOnClickPendingIntent(R.id.linearLayoutDeny, rejectPendingIntent);

        Intent acceptActiion = new Intent(context, FoodOrderNotificationReceiver.class);
        acceptActiion.setAction("android.action.food.accept");
        acceptActiion.putExtra("android.extra.food.order", order);
        PendingIntent approvePendingIntent = PendingIntent.getBroadcast(context, notificationID, acceptActiion, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView_approve_deny.setOnClickPendingIntent(R.id.linearLayoutApprove, approvePendingIntent);

        Intent cancelAction = new Intent(context, FoodOrderNotificationReceiver.class);
        cancelAction.setAction("android.action.notification.cancel");
        cancelAction.putExtra("android.extra.food.order", order);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, notificationID, cancelAction, PendingIntent.FLAG_UPDATE_CURRENT);

        // setTimeoutAfter(60000L) removes the notification 60 s after posting on Android 8 and
        // later; NotificationCompat ignores it on older versions. The delete intent is the cancel
        // broadcast, not getDismissIntent.
        NotificationCompat.Builder builderNoTitle = new NotificationCompat.Builder(context, "NOBROKER_1")
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setSmallIcon(R.drawable.notification_small)
                .setBadgeIconType(R.drawable.badge_icon)
                .setContentTitle(title)
                .setTicker(title)
                .setSound(null)
                .setChannelId("NOBROKER_1")
                .setTimeoutAfter(60000L)
                .setCategory(Notification.CATEGORY_CALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentText(mbody)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setDeleteIntent(cancelPendingIntent);

        // Same split by Android version as showApprovalNotification, and the order screen is
        // started directly in every branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builderNoTitle.setFullScreenIntent(notificationIntent, true);
            builderNoTitle.setCustomContentView(contentView_approve_deny);
            builderNoTitle.setCustomBigContentView(contentView_approve_deny);
            builderNoTitle.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            startActivity(intent);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(mbody);
            builderNoTitle.setStyle(bigTextStyle);
            startActivity(intent);
        } else {
            builderNoTitle.setCustomContentView(contentView_approve_deny);
            builderNoTitle.setCustomBigContentView(contentView_approve_deny);
            builderNoTitle.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            startActivity(intent);
        }
        TaskStackBuilder.create(context).addNextIntentWithParentStack(intent);
        // Built from the same intent and request code as notificationIntent, so the system hands
        // back that same PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // As in the approval path, this replaces DEFAULT_ALL, so no default sound is requested.
        builderNoTitle.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        builderNoTitle.setContentIntent(resultPendingIntent);

        Intent acceptIntent = new Intent();
        acceptIntent.setClass(DoorAppController.getInstance().getApplicationContext(), FoodOrderNotificationReceiver.class);
        acceptIntent.setAction("android.action.food.accept");
        acceptIntent.putExtra("android.extra.food.order", order);
        PendingIntent approveFoodOrder = PendingIntent.getBroadcast(context, notificationID, acceptActiion, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent denyIntent = new Intent();
        denyIntent.setClass(DoorAppController.getInstance().getApplicationContext(), FoodOrderNotificationReceiver.class);
        denyIntent.setAction("android.action.food.reject");
        denyIntent.putExtra("android.extra.food.order", order);
        PendingIntent rejectSafeAction = PendingIntent.getBroadcast(context, notificationID, denyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Plain Accept and Reject buttons are used only on API 23 and earlier, where the custom
        // layout is not applied. They are added before the notification is built.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            builderNoTitle.addAction(R.drawable.ic_done_black_24dp, "Accept", approveFoodOrder);
            builderNoTitle.addAction(R.drawable.ic_close_black_24dp, "Reject", rejectSafeAction);
        }
        Notification notification = builderNoTitle.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int contentViewIconId =
                    context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (0 != contentViewIconId) {
                if (notification.contentIntent != null && notification.contentView != null) {
                    notification.contentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }

                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
            }
        }

        // vibrateDevice runs regardless of ringer mode. The ringtone below needs normal mode and
        // no active communication call, but unlike the approval path it skips the channel and
        // app-level checks.
        AppUtils.getInstance().vibrateDevice();

        AudioManager audioManager = (AudioManager) DoorAppController.getInstance().getApplicationContext().getSystemService(AUDIO_SERVICE);
        int ringermode = audioManager.getRingerMode();
        switch (ringermode) {
            case AudioManager.RINGER_MODE_SILENT:
                Logger.info("MyApp", "Silent mode");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Logger.info("MyApp", "Vibrate mode");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Logger.info("MyApp", "Normal mode");
                if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    //play sound
                    com.app.nobrokerhood.app.RingtonePlayer.getInstance().playRingtoneForNotification();
                }
                break;
        }

        Logger.error("DoorFirebaseMessagingSe", "notification id : " + notificationID);
        // Posted without a tag under the hashed order ID.
        notificationManager.notify(notificationID, notification);

    }

    /**
     * Posts a general notification with bitmap as the large icon and, when imageUrl is set, a big
     * picture. A tap opens the splash screen with the payload's IDs. It relies on the caller
     * having set notificationManager. SOS deep links also open the family SOS screen or announce a
     * cancellation on the event bus.
     */
    private void showImageNotification(Context context
            , int notificationID, String title, String mbody, String sbody, String deepLink, String
                                               messageType, String eventName, String uniqueCode, String sosId, String ticketId, Bitmap bitmap, String societyId, String apartmentId, String imageUrl, String pollId, String hybridUrl) {
        Logger.error("DoorFirebaseMessagingSe", "afterFetchingImage is called");
        // A null icon, from a failed or skipped download, falls back to the app's bundled icon.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stayeasy_small);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "NOBROKER_1");
        mBuilder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        mBuilder.setSmallIcon(R.drawable.notification_small);
        mBuilder.setLargeIcon(bitmap);
        mBuilder.setContentTitle(title);
        mBuilder.setTicker(title);
        mBuilder.setVisibility(Notification.PRIORITY_HIGH);
        mBuilder.setAutoCancel(true);

        mBuilder.setChannelId("NOBROKER_1");
        // The default notification sound, the vibration pattern, a red light blinking 3000 ms on
        // and 3000 ms off, and high priority apply before Android 8; from 8 on, the channel
        // settings decide.
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setLights(Color.RED, 3000, 3000);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setContentText(mbody);

        Log.v("notification_check", "ticket click");
        Intent sosIntent = new Intent(context, DoorSplashScreen.class);
        // The time-based data URI makes each intent distinct, so earlier notifications keep their
        // own extras.
        sosIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
        sosIntent.putExtra("messageType", messageType);
        sosIntent.putExtra("uniqueCode", this.uniqueCode);
        sosIntent.putExtra("deeplink", deepLink);

        // Optional IDs are added only when present. ticketId must also be non-empty, and it is
        // saved in preferences as prefTicketId as soon as the push arrives, before any tap.
        if (sosId != null) {
            sosIntent.putExtra("sosId", sosId);
        }

        if (societyId != null)
            sosIntent.putExtra("societyId", societyId);

        if (apartmentId != null)
            sosIntent.putExtra("apartmentId", apartmentId);

        if (ticketId != null && ticketId.length() > 0) {
            sosIntent.putExtra("ticketId", ticketId);
            PreferenceStore.getInstance().putString(context, "prefTicketId", ticketId);
        }

        if (!TextUtils.isEmpty(pollId)) {
            sosIntent.putExtra("pollId", pollId);
        }

        if (!TextUtils.isEmpty(hybridUrl)) {
            sosIntent.putExtra("hybridUrl", hybridUrl);
        }

        TaskStackBuilder stackBuilder =
                TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(sosIntent);

        // FLAG_CANCEL_CURRENT with this push's ID replaces any older PendingIntent that used the
        // same code.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setStyle(buildNotificationStyle(mbody, title, imageUrl, false));
        mBuilder.setAutoCancel(true);
        mBuilder.setDeleteIntent(getDismissIntent(notificationID, context,
                messageType, eventName, this.uniqueCode));
        Notification notification = mBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int contentViewIconId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (0 != contentViewIconId) {
                if (notification.contentIntent != null && notification.contentView != null) {
                    notification.contentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }

                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
            }
        }
        Logger.verbose("notification_thread_id", "new notification::normal");
        // Posted under tag "General" with this push's own ID.
        notificationManager.notify("General", notificationID, notification);

        // An SOS request also opens FamilySosActivity right away and clears the app's current
        // task. An SOS cancellation posts a Response with status 2022 and the SOS ID as its
        // message on the event bus.
        if (deepLink != null && deepLink.equalsIgnoreCase("sos/requested")) {
            Intent familySosIntent = new Intent(DoorAppController.getInstance().getApplicationContext(), FamilySosActivity.class);
            familySosIntent.putExtra("sosId", sosId);
            familySosIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(familySosIntent);
        }
        if (deepLink != null && deepLink.equalsIgnoreCase("sos/cancelled")) {
            Response response = new Response();
            response.setSts(2022);
            response.setMsg(sosId);
            EventBus.getDefault().post(response);
        }
    }

    /**
     * Allow broadcast for the Android 6-and-earlier action buttons. It has the same target, action
     * and request code as the allow intent in showApprovalNotification, so both resolve to one
     * PendingIntent, and FLAG_UPDATE_CURRENT keeps the newest extras.
     */
    private PendingIntent getAllowPendingIntent(Context context, int notificationID, String messageType, String eventName, String visitId, NotificationCompat.Builder
            mBuilder) {
        Logger.error("ApprovalTrace", "allowButton notiId -- " + notificationID);
        Intent resultIntent = new Intent();
        resultIntent.setClass(DoorAppController.getInstance().getApplicationContext(), NotificationActionReceiver.class);
        resultIntent.setAction("allow");
        resultIntent.putExtra("id", "123");
        resultIntent.putExtra("notificationID", notificationID);
        resultIntent.putExtra("messageType", messageType);
        resultIntent.putExtra("uniqueCode", uniqueCode);
        // Here notificationTAG is the notification ID as a string. The layout buttons send
        // uniqueCode instead, and the deny action sends the int android.R.attr.tag.
        resultIntent.putExtra("notificationTAG", "" + notificationID);
        resultIntent.putExtra("visitId", visitId);
        resultIntent.putExtra("eventCategory", messageType + "-" + eventName);
        return PendingIntent.getBroadcast(context, notificationID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Broadcast with action OPEN_DIALER carrying the notification's ID, type and event category.
     * Its different action keeps it separate from the allow and deny PendingIntents that use the
     * same request code.
     */
    private PendingIntent getCallPendingIntent(Context context, int notificationID, String messageType, String eventName) {

        Intent resultIntent = new Intent();
        resultIntent.setAction("OPEN_DIALER");
        resultIntent.putExtra("notificationID", notificationID);
        resultIntent.putExtra("messageType", messageType);
        resultIntent.putExtra("uniqueCode", uniqueCode);
        resultIntent.putExtra("notificationTAG", android.R.attr.tag);
        resultIntent.putExtra("eventCategory", messageType + "-" + eventName);
        return PendingIntent.getBroadcast(context, notificationID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * cancel(id) matches only a notification posted without a tag, so tag here serves only as the
     * log tag. The ACTION_CLOSE_SYSTEM_DIALOGS broadcast then asks the system to collapse the
     * notification shade.
     */
    public static void cancelNotification(Context context, String tag, int notificationID) {

        Logger.error(tag, "clearNotification ID: " + notificationID);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Deny broadcast for the Android 6-and-earlier buttons. Like the allow intent, it resolves to
     * the same PendingIntent as the layout's deny button in showApprovalNotification.
     */
    private PendingIntent getDenyPendingIntent(Context context, int notificationID, String messageType, String eventName, String visitId) {

        Logger.error("ApprovalTrace", "denyButton");
        Intent resultIntent = new Intent();
        resultIntent.setClass(DoorAppController.getInstance().getApplicationContext(), NotificationActionReceiver.class);
        resultIntent.setAction("deny");
        resultIntent.putExtra("id", "123");
        resultIntent.putExtra("notificationID", notificationID);
        resultIntent.putExtra("messageType", messageType);
        resultIntent.putExtra("uniqueCode", uniqueCode);
        resultIntent.putExtra("notificationTAG", android.R.attr.tag);
        resultIntent.putExtra("visitId", visitId);
        resultIntent.putExtra("eventCategory", messageType + "-" + eventName);
        return PendingIntent.getBroadcast(context, notificationID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Dismiss intent with no thread ID; all callers except the chat path use this.
     */
    protected PendingIntent getDismissIntent(int notificationID, Context context,
                                             String messageType, String eventName, String uniqueCode) {

        return getDismissIntentWithThread(notificationID, context, messageType, eventName, uniqueCode, null);
    }

    /**
     * Builds the broadcast that NotificationDismissBroadcastReceiver gets, with action
     * notification_cancelled, when the user swipes a notification away. With notificationID as the
     * request code and FLAG_UPDATE_CURRENT, each notification gets its own PendingIntent, and a
     * second call for the same ID only refreshes its extras.
     */
    protected PendingIntent getDismissIntentWithThread(int notificationID, Context context,
                                                       String messageType, String eventName, String uniqueCode, String threadId) {
        Intent dismissIntent = new Intent(context, NotificationDismissBroadcastReceiver.class);
        dismissIntent.putExtra("messageType", messageType);
        dismissIntent.putExtra("uniqueCode", uniqueCode);
        // threadId is added only when non-empty, so the receiver finds it missing rather than
        // empty.
        if (!TextUtils.isEmpty(threadId)) {
            dismissIntent.putExtra("threadId", threadId);
        }
        dismissIntent.putExtra("NotificationId", notificationID);
        dismissIntent.setAction("notification_cancelled");
        return PendingIntent.getBroadcast(context, notificationID, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts a check-in or check-out notification under tag "checkin" with the ID it is given. It
     * uses the image style when imageUrl is set and adds a "Call Him" action that sends
     * OPEN_DIALER to NotificationActionReceiver. A tap opens the splash screen with the deep link.
     */
    public void notifyCheckin(Context context
            , int notificationID, String title, String mbody, String sbody, String deepLink,
                              String messageType, String eventName, String uniqueCode, String imageUrl) {


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Logger.debug("DoorFirebaseMessagingSe", "received ID: notifyAboutCheckinCheckOut deepLink " + deepLink);
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "NOBROKER_1";
            CharSequence CHANNEL_NAME = "Society Alerts";
            int importance = notificationManager.IMPORTANCE_HIGH; //Set the importance level
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOBROKER_1");
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        builder.setSmallIcon(R.drawable.notification_small);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.stayeasy_small);
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setTicker(title);
        builder.setVisibility(Notification.PRIORITY_HIGH);
        builder.setAutoCancel(true);

        builder.setChannelId("NOBROKER_1");
        builder.setSound(defaultSoundUri);
        builder.setVibrate(vibrationPattern);
        builder.setLights(Color.RED, 3000, 3000);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentText(mbody);
        builder.setDefaults(Notification.DEFAULT_ALL);

        Intent appIntent = new Intent(context, DoorSplashScreen.class);
        // The time-based data URI keeps each tap intent distinct, so older check-in notifications
        // keep their own deep links.
        appIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
        appIntent.putExtra("messageType", messageType);
        appIntent.putExtra("uniqueCode", uniqueCode);
        appIntent.putExtra("deeplink", deepLink);

        TaskStackBuilder stackBuilder =
                TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(appIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        //call
        Intent notif = new Intent(context, NotificationActionReceiver.class);
        notif.setAction("OPEN_DIALER");
        notif.putExtra("phone", "9000000000");
        notif.putExtra("notificationID", notificationID);
        notif.putExtra("messageType", messageType);
        notif.putExtra("uniqueCode", uniqueCode);
        notif.putExtra("notificationTAG", android.R.attr.tag);
        notif.putExtra("eventCategory", messageType + "-" + eventName);
        // The dialer broadcast shares notificationID as its request code with the dismiss
        // broadcast, but it targets a different receiver with a different action, so the two stay
        // separate PendingIntents.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, notificationID, notif, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(R.mipmap.ic_launcher_round, "Call Him", mPendingIntent);

        builder.setStyle(buildNotificationStyle(mbody, title, imageUrl, false));
        builder.setAutoCancel(true);
        builder.setDeleteIntent(getDismissIntent(notificationID, context,
                messageType, eventName, uniqueCode));
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int contentViewIconId =
                    context.getResources().getIdentifier(
                            "right_icon", "id", android.R.class.getPackage().getName());
            if (0 != contentViewIconId) {
                if (notification.contentIntent != null && notification.contentView != null) {
                    notification.contentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }

                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
            }
        }
        // Tag "checkin" keeps these apart from general and chat notifications that might share an
        // ID.
        notificationManager.notify("checkin", notificationID, notification);


    }

    /**
     * Entry point for GENERAL pushes. It makes sure the channel exists, tries to fetch a small
     * icon named in uiData, and hands everything to showImageNotification, which posts the
     * notification. The bitmap passed on is null whenever uiData is absent, lacks
     * notification-icon, is not valid JSON, or the download fails.
     */
    public void notifyGeneral(Context context
            , int notificationID, String title, String mbody, String sbody, String deepLink, String
                                      messageType, String eventName, String uniqueCode, String sosId, String ticketId, String uiData, String societyId, String apartmentId, String imageUrl, String pollId, String hybridUrl) {

        Logger.error("DoorFirebaseMessagingSe", "received ID: notifyAboutCheckinCheckOut deepLink " + deepLink);

        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "NOBROKER_1";
            CharSequence CHANNEL_NAME = "Society Alerts";
            int importance = notificationManager.IMPORTANCE_HIGH; //Set the importance level
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannels() != null
                && notificationManager.getNotificationChannels().size() > 0) {
            notificationManager.getNotificationChannels().get(0).setVibrationPattern(vibrationPattern);
            notificationManager.getNotificationChannels()
                    .get(0).setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.getNotificationChannels().get(0).setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationManager.getNotificationChannels().get(0).enableVibration(true);
        }

        if (uiData != null) {
            try {
                JSONObject uidata = new JSONObject(uiData);
                if (uidata.has("notification-icon")) {
                    Logger.error("DoorFirebaseMessagingSe", "started fetching image");
                    // The value of notification-icon is loaded as an image URL and decoded at 60
                    // by 60 pixels.
                    String type = uidata.getString("notification-icon");
                    // A blocking download on the service thread. If it fails, or uiData is not
                    // valid JSON, the catch below logs the error and shows the notification with
                    // the default icon.
                    Bitmap bitmap = GlideUtils.with(context)
                            .asBitmap()
                            .load((type))
                            .submit(60, 60)
                            .get();
                    // Both branches make the same call apart from the bitmap; inside
                    // showImageNotification a null bitmap becomes the bundled icon.
                    if (bitmap != null) {
                        showImageNotification(context, notificationID, title, mbody, sbody, deepLink, messageType, eventName, uniqueCode, sosId, ticketId, bitmap, societyId, apartmentId, imageUrl, pollId, hybridUrl);
                    } else {
                        showImageNotification(context, notificationID, title, mbody, sbody, deepLink, messageType, eventName, uniqueCode, sosId, ticketId, null, societyId, apartmentId, imageUrl, pollId, hybridUrl);
                    }
                } else {
                    Logger.error("DoorFirebaseMessagingSe", "type gate or notification-icon is null");
                    showImageNotification(context, notificationID, title, mbody, sbody, deepLink, messageType, eventName, uniqueCode, sosId, ticketId, null, societyId, apartmentId, imageUrl, pollId, hybridUrl);
                }
            } catch (Exception e) {
                Logger.logException(e);
                showImageNotification(context, notificationID, title, mbody, sbody, deepLink, messageType, eventName, uniqueCode, sosId, ticketId, null, societyId, apartmentId, imageUrl, pollId, hybridUrl);
            }

        } else {
            Logger.error("DoorFirebaseMessagingSe", "ui data is null");
            showImageNotification(context, notificationID, title, mbody, sbody, deepLink, messageType, eventName, uniqueCode, sosId, ticketId, null, societyId, apartmentId, imageUrl, pollId, hybridUrl);
        }
    }

    /**
     * Fallback for message types with no handler of their own. It is posted under "tag_GENERIC".
     */
    public void notifyGenericMessage(Context context
            , int notificationID, String title, String mbody, String deepLink,
                                     String messageType, String eventName, String uniqueCode, String imageUrl) {


        Logger.verbose("chat_notification", "general message");
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "NOBROKER_1";
            CharSequence CHANNEL_NAME = "Society Alerts";
            int importance = notificationManager.IMPORTANCE_HIGH; //Set the importance level
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOBROKER_1");
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        builder.setSmallIcon(R.drawable.notification_small);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.stayeasy_small);
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setTicker(title);
        builder.setContentText(mbody);
        builder.setDefaults(Notification.DEFAULT_ALL);

        Intent appIntent = new Intent(context, DoorSplashScreen.class);
        // The time-based data URI keeps each tap intent distinct. route joins type and event with
        // a hyphen, so messageType X and eventName Y give "X-Y".
        appIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
        appIntent.putExtra("messageType", messageType);
        appIntent.putExtra("uniqueCode", uniqueCode);
        appIntent.putExtra("deeplink", deepLink);
        appIntent.putExtra("route", messageType + "-" + eventName);

        TaskStackBuilder stackBuilder =
                TaskStackBuilder.create(context);
        stackBuilder.addParentStack(DoorSplashScreen.class);
        stackBuilder.addNextIntentWithParentStack(appIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        // Plain text style; a non-empty imageUrl is downloaded synchronously inside
        // buildNotificationStyle.
        builder.setStyle(buildNotificationStyle(mbody, title, imageUrl, false));
        builder.setAutoCancel(true);
        builder.setDeleteIntent(getDismissIntent(notificationID, context,
                messageType, eventName, uniqueCode));
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int contentViewIconId =
                    context.getResources().getIdentifier(
                            "right_icon", "id", android.R.class.getPackage().getName());
            if (0 != contentViewIconId) {
                if (notification.contentIntent != null && notification.contentView != null) {
                    notification.contentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }

                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(contentViewIconId, View.INVISIBLE);
                }
            }
        }
        notificationManager.notify("tag_GENERIC", notificationID, notification);


    }


    /**
     * Starts VoipService for an incoming voice call instead of posting a notification here. It
     * does nothing when VoipService is already running, the call screen is active, or no user is
     * logged in.
     */
    public void showIncomingCall(Context context
            , int notificationID, String title, String mbody,
                                 String deepLink, String messageType, String eventName, String uniqueCode, CallNotificationModel model) {
        //don't show notification if VoipService is running or not inActive
        if (VoipService.isMyServiceRunning(VoipService.class))
            return;
        if (VoipActivity.isActivityActive())
            return;

        // The observer flag is set before the login check, so it is already true if the method
        // returns early for a logged-out user.
        SettingsContentObserver.setServiceRunning(true);
        String user_email =
                PreferenceStore.getInstance().getString(DoorAppController.getInstance().getApplicationContext(),
                        "user_email", "");
        if (user_email == null || user_email.equalsIgnoreCase("")) {
            return;
        }

        // getIntentData is given the model's destination and source person IDs; the extras added
        // afterwards include the whole model, and here uniqueCode carries the int notificationID.
        // A null model throws here.
        Intent appIntent = VoipService.getIntentData(context, model.getDestPersonId(),
                model.getSourcePersonId(), VoipActivity.CALL_TYPE.VOICE_INCOMING);
        appIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
        appIntent.putExtra("messageType", messageType);
        appIntent.putExtra("uniqueCode", notificationID);
        appIntent.putExtra("deeplink", deepLink);
        appIntent.putExtra("route", messageType + "-" + eventName);
        appIntent.putExtra("model", model);
        startService(appIntent);


    }

    /**
     * Starts ChatSyncForegroundService for a society and a thread or forum ID. From Android 8 this
     * goes through startForegroundService, so the service must call startForeground within a few
     * seconds or the system stops the app.
     */
    public void startChatSync(String societyId, String chatMetaFormatted, String chatType) {

        Intent serviceIntent =
                new Intent(DoorAppController.getInstance().getApplicationContext(), ChatSyncForegroundService.class);
        serviceIntent.putExtra("inputExtra", "Checking for new messages");
        serviceIntent.putExtra("societyId", societyId);
        serviceIntent.putExtra("threadId", chatMetaFormatted);
        serviceIntent.putExtra("chatType", chatType);

        ContextCompat.startForegroundService(DoorAppController.getInstance().getApplicationContext(), serviceIntent);
    }

    /**
     * Called on a background thread for each data push. Food orders are handled first, whatever
     * the login state, and MoEngage pushes go to that SDK. Everything else needs a stored user
     * email, is acknowledged to the backend, and is routed by messageType, compared ignoring case.
     * Exceptions from any handler are caught at the end and only logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {

            Map<String, String> data = remoteMessage.getData();
            String messageType = data.get("messageType");
            // A food order needs uiData that FoodOrderParser can turn into an order, plus a stored
            // user; otherwise it is dropped without a notification. The return keeps food-order
            // pushes away from the login and routing steps below.
            if (messageType != null && messageType.equals("food-order")) {
                String uiData = data.get("uiData");
                Logger.debug("DoorFirebaseMessagingSe", uiData);
                if (uiData != null) {
                    String title = remoteMessage.getData().get("title");
                    String bigMessage = remoteMessage.getData().get("bigMessage");
                    JSONObject uiDataJson = new JSONObject(uiData);
                    FoodOrder foodOrder = FoodOrderParser.parse(uiDataJson);
                    User user = AppUtils.getInstance().getStoredUser(this);
                    if (foodOrder != null && user != null) {
                        showFoodOrderNotification(this, foodOrder, title, bigMessage);
                    }
                }
                return;
            }

            // MoEngage pushes are passed to its SDK, after which a login refresh runs and the
            // payload is logged as an analytics event.
            if (data != null && com.moengage.pushbase.push.MoEngageNotificationUtils.isFromMoEngagePlatform(data)) {
                PushManager.getInstance().getPushHandler().handlePushPayload(getApplicationContext(), data);


                Logger.error("PushTrace", "onMessageReceived: " + "handled from moengage if");
                //perform login
                AppUtils.getInstance().performLogin(DoorAppController.getInstance(), null, false, null);
                AppUtils.getInstance().logEventWithExtras("PushNotificationMoengage", data);
                return;
            }

            Logger.debug("chat_notification", "received ID:  chat message : " + remoteMessage);
            Logger.verbose("chat_notification", "messageType::" + remoteMessage.getData().get("messageType"));

            Log.e("DoorFirebaseMessagingSe", "onMessageReceived: " + "remoteMessage " + remoteMessage);
            Logger.debug("DoorFirebaseMessagingSe", remoteMessage.getNotification() != null ? "notification available" : "notification NOT available");
            Logger.debug("DoorFirebaseMessagingSe", "received ID: " + remoteMessage.getMessageId());
            Logger.debug("DoorFirebaseMessagingSe", "received Type: " + remoteMessage.getMessageType());
            Logger.debug("DoorFirebaseMessagingSe", "received data: " + remoteMessage.getData());
            Log.v("notification_check", "TransactionDetails..." + remoteMessage.getData());

            // Both analytics events are logged before the login check, so they fire for logged-out
            // users too.
            AppUtils.getInstance().logEventWithExtras("PushNotification", data);
            AppUtils.getInstance().logEventWithExtras(remoteMessage.getMessageType(), data);
            String email =
                    PreferenceStore.getInstance().getString(this, "user_email", "");
            // An empty stored email means no user is logged in; such pushes are counted and
            // dropped.
            if (email.length() == 0) {
                //  it means user is logged out so ignore notification
                AppUtils.getInstance().logEventForCategory("notification_received_logout_user");
                return;
            }
            try {
                // Message IDs are reported with every "0:" removed, so "0:1234abc" becomes
                // "1234abc". A failure here is logged and does not stop the push from being shown.
                if (remoteMessage.getMessageId() != null && remoteMessage.getMessageId().length() > 0)
                    sendReceivedStatus(remoteMessage.getMessageId().replace("0:", ""));
            } catch (Exception e) {
                Logger.logException(e);
            }
            // GENERAL: posts MyEvent("GENERAL") on the event bus, falls back to the app name for
            // an empty title, and calls notifyGeneral with a new time-based ID and the FCM message
            // ID as uniqueCode.
            if ("GENERAL".equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
                Logger.debug("DoorFirebaseMessagingSe", "received ID: messageType GENERAL");
                AppUtils.getInstance().logEventForCategory("notification_received_general");
                EventBus.getDefault().post(new MyEvent("GENERAL"));
                String title = remoteMessage.getData().get("title");
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.app_name);
                }
                String mbody = remoteMessage.getData().get("bigMessage");
                String sbody = remoteMessage.getData().get("smallMessage");
                String deepLink = remoteMessage.getData().get("deepLink");
                String eventName = remoteMessage.getData().get("eventName");
                String sosId = remoteMessage.getData().get("sosId");
                String societyId = remoteMessage.getData().get("societyId");
                String apartmentId = remoteMessage.getData().get("apartmentId");
                String pollId = remoteMessage.getData().get("pollId");
                String hybridUrl = remoteMessage.getData().get("hybridUrl");

                if (societyId != null && apartmentId != null) {
                    Log.d("DoorFirebaseMessagingSe", "onMessageReceived: " + societyId + ":" + apartmentId);
                }
                String ticketId = remoteMessage.getData().get("ticketId");
                Log.v("notification_check", "Normal..." + ticketId);
                String uiData = remoteMessage.getData().get("uiData");
                String imageUrl = remoteMessage.getData().get("imageUrl");
                notifyGeneral(DoorAppController.getInstance().getApplicationContext(), createNotificationId(), title, mbody, sbody, deepLink, remoteMessage.getData().get("messageType"), eventName, remoteMessage.getMessageId(), sosId, ticketId, uiData, societyId, apartmentId, imageUrl, pollId, hybridUrl);
            } else if (NotificationType.REMOVE_NOTI_SCREEN.name().equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
                // REMOVE_NOTI_SCREEN withdraws a pending visitor approval. It clears the stored
                // approval data, notifies the verification listener if one is registered, stops
                // the ringtone, and cancels the last approval notification if one was shown in
                // this process.
                Logger.debug("DoorFirebaseMessagingSe", "received ID: messageType CHECKIN_OUT");
                PreferenceStore.getInstance().remove(DoorAppController.getInstance(),
                        "approvalNotificationData");
                if (null != DoorAppController.getInstance().verificationListener) {
                    DoorAppController.getInstance().verificationListener.onVerificationCancelled();
                }

                clearApprovalAlerts();
                if (0 != lastNotificationId) {
                    cancelNotification(DoorAppController.getInstance().getApplicationContext(), "", lastNotificationId);
                }

            } else if ("CHECKIN_OUT".equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
                Logger.debug("DoorFirebaseMessagingSe", "received ID: messageType CHECKIN_OUT");

                // CHECKIN_OUT gets a new time-based ID per push, so each check-in or check-out
                // stays as its own notification.
                String title = remoteMessage.getData().get("title");
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.app_name);
                }
                String mbody = remoteMessage.getData().get("bigMessage");
                String sbody = remoteMessage.getData().get("smallMessage");
                String deepLink = remoteMessage.getData().get("deepLink");
                String eventName = remoteMessage.getData().get("eventName");
                String imageUrl = remoteMessage.getData().get("imageUrl");
                notifyCheckin(DoorAppController.getInstance().getApplicationContext(), createNotificationId(), title, mbody, sbody, deepLink, remoteMessage.getData().get("messageType"), eventName, remoteMessage.getMessageId(), imageUrl);

            } else if ("BUTTON".equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {

                // BUTTON is a visitor approval request. uiData must be valid JSON; when it is
                // missing or malformed, the exception reaches the outer catch and nothing is
                // shown.
                AppUtils.getInstance().logEventForCategory("notification_received_button");

                //show buttons
                Logger.debug("DoorFirebaseMessagingSe", "received ID: messageType CHECKIN_OUT");

                Logger.error("DoorFirebaseMessagingSe", "keySet :: " + remoteMessage.getData().keySet().toArray().toString());
                String profile = remoteMessage.getData().get("profile");
                String title = remoteMessage.getData().get("title");
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.app_name);
                }
                String mbody = remoteMessage.getData().get("bigMessage");
                String sbody = remoteMessage.getData().get("smallMessage");
                String deepLink = remoteMessage.getData().get("deepLink");
                String eventName = remoteMessage.getData().get("eventName");
                String uiData = remoteMessage.getData().get("uiData");

                JSONObject uidata = new JSONObject(uiData);


                // optString returns an empty string for missing keys, so absent health fields
                // become "" rather than null.
                String visitorTemperature = uidata.optString("visitorTemperature");
                String isVisitorWearMask = uidata.optString("isVisitorWearMask");
                String visitorHealthValue = uidata.optString("visitorHealthValue");

                String identifier = "";
                if (uidata.has("identifier")) {
                    identifier = uidata.optString("identifier");
                }
                // Approvals older than the stored approval_ttl, 120 s by default, are dropped. For
                // example, an initiatedDate 150000 ms before now gives seconds = 150, which
                // exceeds 120, so nothing is shown. The age is cut to whole seconds, a sender
                // clock ahead of the device gives a negative age that passes, and a non-numeric
                // date throws into the outer catch. Without initiatedDate the check is skipped.
                if (remoteMessage.getData().containsKey("initiatedDate")) {
                    long now = System.currentTimeMillis();
                    long notificationSentTime = Long.parseLong(remoteMessage.getData().get("initiatedDate"));

                    // The send time is stored before the expiry check, so even an expired approval
                    // overwrites approvalNotificationReceivedTime.
                    PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "approvalNotificationReceivedTime", remoteMessage.getData().get("initiatedDate"));

                    Logger.error("DoorFirebaseMessagingSe", (now - notificationSentTime) + " time difference");

                    int seconds = (int) ((now - notificationSentTime) / 1000);

                    Logger.error("DoorFirebaseMessagingSe", "seconds of notification : " + seconds);

                    int approval_ttl = PreferenceStore.getInstance().getInt(DoorAppController.getInstance().getApplicationContext(), "approval_ttl", 120);

                    Logger.error("DoorFirebaseMessagingSe", "approval_ttl : " + approval_ttl);

                    if (seconds > approval_ttl) {
                        // approval expired, don't show the notification
                        AppUtils.getInstance().logEventForCategory("notification_time_over");
                        return;
                    }
                } else {
                    Logger.error("DoorFirebaseMessagingSe", "initiatedDate not found");
                }

                String userEmail =
                        PreferenceStore.getInstance().getString(DoorAppController.getInstance().getApplicationContext(), "user_email", "");
                if (userEmail == null || userEmail.equalsIgnoreCase("")) {
                    return;
                }

                try {
                    // button1 and button2 must be JSON strings; a JSONException from either is
                    // only printed, and no notification is shown. The visitId parameter receives
                    // the payload's identifier field, profileAndVisitJson receives profile, and
                    // identifier receives the value read from uiData.
                    showApprovalNotification(DoorAppController.getInstance().getApplicationContext(),
                            createNotificationId(),
                            title,
                            mbody, sbody, deepLink, remoteMessage.getData().get("messageType"),
                            eventName,
                            remoteMessage.getMessageId(),
                            new JSONObject(remoteMessage.getData().get("button1")),
                            new JSONObject(remoteMessage.getData().get("button2")), remoteMessage.getData().get("identifier"), remoteMessage.getData().get("profileId"), profile, identifier, isVisitorWearMask, visitorTemperature, visitorHealthValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("NEW_CHAT".equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {

                // NEW_CHAT sets the chat badge flag, posts MyEvent("CHAT") and a Response with
                // status 2023 on the event bus, shows or updates the thread notification, and then
                // starts the chat sync service.
                Logger.debug("DoorFirebaseMessagingSe", "received ID: messageType GENERAL");
                EventBus.getDefault().post(new MyEvent("CHAT"));

                String title = remoteMessage.getData().get("title");
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.app_name);
                }
                String mbody = remoteMessage.getData().get("bigMessage");
                String sbody = remoteMessage.getData().get("smallMessage");
                String threadId = remoteMessage.getData().get("threadId");
                String societyId = remoteMessage.getData().get("societyId");

                PreferenceStore.getInstance().putBoolean(DoorAppController.getInstance().getApplicationContext(), "chatNotificationBadge", true);

                Response response = new Response();
                response.setSts(2023);
                EventBus.getDefault().post(response);

                notifyAboutChatMessage(this, createNotificationId(),
                        title,
                        mbody, sbody, remoteMessage.getMessageId(), societyId, threadId);
                // The sync starts even when notifyAboutChatMessage showed nothing because the chat
                // screen was visible.
                startChatSyncService(societyId, threadId, "NEW_CHAT");
            } else if ("FORUM_REPLY".equalsIgnoreCase(remoteMessage.getData().get("messageType")) || "FORUM_CREATION".equalsIgnoreCase(remoteMessage.getData().get("messageType")) || "FORUM_LIKE".equalsIgnoreCase(remoteMessage.getData().get("messageType")) || "FORUM_REPLY_LIKE".equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {

                // All four forum types share this branch. FORUM_LIKE and FORUM_REPLY_LIKE set
                // isLike, which drops the reply action. The forum badge flag and the status 2023
                // event are set the same way as for chat.
                boolean isLike = false;
                if ("FORUM_LIKE".equalsIgnoreCase(remoteMessage.getData().get("messageType")) || "FORUM_REPLY_LIKE".equalsIgnoreCase(remoteMessage.getData().get("messageType")))
                    isLike = true;
                EventBus.getDefault().post(new MyEvent("FORUM_REPLY"));

                String title = remoteMessage.getData().get("title");
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.app_name);
                }
                String mbody = remoteMessage.getData().get("bigMessage");
                String sbody = remoteMessage.getData().get("smallMessage");
                String forumId = remoteMessage.getData().get("forumId");
                String replyId = remoteMessage.getData().get("replyId");
                String societyId = remoteMessage.getData().get("societyId");
                String imageUrl = remoteMessage.getData().get("imageUrl");
                PreferenceStore.getInstance().putBoolean(DoorAppController.getInstance().getApplicationContext(), "forumNotificationBadge", true);

                Response response = new Response();
                response.setSts(2023);
                EventBus.getDefault().post(response);

                notifyAboutForumMessage(this, createNotificationId(),
                        title,
                        mbody, sbody, remoteMessage.getMessageId(), societyId, forumId, replyId, imageUrl, isLike);
                // The sync uses forumId, or replyId when forumId is empty.
                startChatSyncService(societyId, !TextUtils.isEmpty(forumId) ? forumId : replyId, "FORUM_REPLY");
            } else if (NotificationType.VOIP_NOTIFICATION.name().equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
                // VOIP_NOTIFICATION parses the call model with Gson from uiData, or from
                // bigMessage when uiData is empty or "{}". Title, bigMessage and deepLink must all
                // be non-empty for the call to start; otherwise nothing happens after the event
                // sent here.
                VoipEvents.sendEvent(VoipEvents.CALL_NOTIFICATION_RECEIVED);
                Logger.error("DoorFirebaseMessagingSe", "new notification");
                if (TextUtils.isEmpty(remoteMessage.getData().get("messageType"))) {
                    Logger.info("DoorFirebaseMessagingSe", "Unknown notification");
                } else {
                    CallNotificationModel model = null;
                    String title = remoteMessage.getData().get("title");
                    String mbody = remoteMessage.getData().get("bigMessage");
                    String eventName = remoteMessage.getData().get("eventName");
                    String deepLink = remoteMessage.getData().get("deepLink");
                    String uiData = remoteMessage.getData().get("uiData");

                    if (TextUtils.isEmpty(uiData) || uiData.equalsIgnoreCase("{}")) {
                        model = new com.google.gson.Gson().fromJson(mbody, CallNotificationModel.class);
                    } else {
                        model = new com.google.gson.Gson().fromJson(uiData, CallNotificationModel.class);
                    }

                    if (TextUtils.isEmpty(title)
                            || TextUtils.isEmpty(mbody)
                            || TextUtils.isEmpty(deepLink)) {
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("messageType", remoteMessage.getData().get("messageType"));
                    } else {
                        showIncomingCall(DoorAppController.getInstance().getApplicationContext(), createNotificationId(), title,
                                mbody,
                                deepLink,
                                remoteMessage.getData().get("messageType"),
                                eventName,
                                remoteMessage.getMessageId(), model);
                    }
                }
            } else if (NotificationType.VOIP_DICONNECT_NOTIFICATION.name().equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
                // VOIP_DICONNECT_NOTIFICATION ends a call: it posts a Response with status 2353,
                // stops VoipService and stops the ringtone.
                VoipEvents.sendEvent(VoipEvents.CALL_DISCONNECT_NOTIFICATION_RECEIVED);
                Response response = new Response();
                response.setSts(2353);
                EventBus.getDefault().post(response);

                //Stop Service
                Intent serviceIntent = new Intent(this, VoipService.class);
                stopService(serviceIntent);

                Logger.error("DoorFirebaseMessagingSe", "notification reject");
                // This is the RingtonePlayer imported from utilities, a different class from the
                // app.RingtonePlayer used by the approval and food-order paths.
                RingtonePlayer.getInstance().stopRingtone();

            } else if (NotificationType.SILENT_REFRESH_TOKEN.name().equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
                // SILENT_REFRESH_TOKEN shows nothing and only triggers a login refresh.
                AppUtils.getInstance().performLogin(DoorAppController.getInstance(), null, false, null);
            } else {
                // Any other non-empty type becomes a generic notification, as long as title,
                // bigMessage and deepLink are all non-empty; unlike the named types, there is no
                // app-name fallback for the title.
                Logger.error("DoorFirebaseMessagingSe", "notification in - else - condition");
                if (TextUtils.isEmpty(remoteMessage.getData().get("messageType"))) {
                    Logger.info("DoorFirebaseMessagingSe", "Unknown notification");
                } else {
                    String title = remoteMessage.getData().get("title");
                    String mbody = remoteMessage.getData().get("bigMessage");
                    String eventName = remoteMessage.getData().get("eventName");
                    String deepLink = remoteMessage.getData().get("deepLink");
                    String imageUrl = remoteMessage.getData().get("imageUrl");
                    if (TextUtils.isEmpty(title)
                            || TextUtils.isEmpty(mbody)
                            || TextUtils.isEmpty(deepLink)) {
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("messageType", remoteMessage.getData().get("messageType"));
                    } else {
                        notifyGenericMessage(DoorAppController.getInstance().getApplicationContext(), createNotificationId(), title,
                                mbody,
                                deepLink,
                                remoteMessage.getData().get("messageType"),
                                eventName,
                                remoteMessage.getMessageId(),
                                imageUrl);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from any handler, including bad JSON, number parsing and failed posts,
            // end up here and are only logged.
            Logger.logException(e);
        }


    }

    /**
     * Runs when FCM issues a new registration token. It stores the token as fcm_token, calls
     * registerGcmToken, logs the token as an analytics event, and passes the token read back
     * through AppUtils.getFcmToken to MoEngage.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.error("DoorFirebaseMessagingSe", "fcm token received");
        PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "fcm_token", token);
        AppUtils.getInstance().registerGcmToken();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        AppUtils.getInstance().logEventWithExtras("PushOnNewToken", map);
        PushManager.getInstance().refreshToken(getApplicationContext(), AppUtils.getFcmToken());
    }

    /**
     * Message types matched by name, ignoring case, against the payload's messageType;
     * onMessageReceived matches the other types by string literals.
     */
    enum NotificationType {
        VOIP_NOTIFICATION, VOIP_DICONNECT_NOTIFICATION, REMOVE_NOTI_SCREEN, SILENT_REFRESH_TOKEN
    }

}
