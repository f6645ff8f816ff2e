/*
 * Handles taps and inline replies on the app's notifications. onReceive first checks for a null
 * action carrying RemoteInput results: a forum reply goes through
 * ForumDetailOrReplyActivity.sendReply and a chat reply through ChatActivity.sendReply. It then
 * handles the call actions "answer", "reject" and "hangup", and otherwise switches on the action
 * string for dialer, reminder, appointment, feedback, visitor approval and custom-button actions.
 * Visitor "allow" and "deny" go through submitVisitApproval, which posts the decision and, on a
 * 401, logs in through retryApprovalAfterLogin and resubmits once. onReceive stores its Context in
 * the context field before branching, because the login retry later reads that field.
 */
package com.app.nobrokerhood.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.activities.ForumDetailOrReplyActivity;
import com.app.nobrokerhood.app.RingtonePlayer;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.CallNotificationModel;
import com.app.nobrokerhood.models.ChatModel;
import com.app.nobrokerhood.models.DoorPushButton;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.garroro.VoipActivity;
import com.garroro.VoipEvents;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NotificationActionReceiver extends BroadcastReceiver {

   private static final String TAG = NotificationActionReceiver.class.getSimpleName();
   /**
    * Holds the Context from the most recent onReceive call. retryApprovalAfterLogin hands it to
    * loginUser, so it must be set before any approval is submitted.
    */
   Context context;

   /**
    * Entry point used by the "allow" and "deny" cases. It permits one login-and-retry if the
    * server answers 401.
    */
   private void submitVisitApproval(final String visitid, final String status) {
      submitVisitApproval(visitid, status, true);
   }

   /**
    * Builds a POST with visitId and approval, sends it through ApiRequest, and then stops the
    * ringtone through refreshNotifications without waiting for the reply. onReceive passes
    * "RESIDENT" or "DENIED" as the approval. retryOnUnauthorized is true only on the first
    * attempt; the resubmit from retryApprovalAfterLogin passes false, so a second 401 ends the
    * chain instead of looping. Errors other than 401 are ignored.
    */
   private void submitVisitApproval(final String visitid, final String status, final boolean retryOnUnauthorized) {

      AppUtils.getInstance().logAnalyticsEvent("notification_button_push", "notification_button_push", new HashMap<String, String>());
      Logger.error("jordan", "loginUser visitid " + visitid + " , status " + status);
      Map<String, String> params = new HashMap<String, String>();
      params.put("visitId", visitid);
      params.put("approval", status);

      ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
         @Override
         public void onSuccess(Response response) {
            Logger.error("jordan", "onSuccess response " + response);
            // Only sts 1 counts as success here; any other value just goes unlogged in analytics.
            if (response.getSts() == 1) {
               AppUtils.getInstance().logAnalyticsEvent("notification_button_success_push", "notification_button_success_push", new HashMap<String, String>());
            }
         }

         @Override
         public void onError(VolleyError volleyError) {
            // An expired session is renewed and the approval retried
            if (retryOnUnauthorized && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401)
               retryApprovalAfterLogin(visitid, status);
         }

      };
      Logger.error("jordan", "loginUser params " + params);
      ApiRequest<Response> requestObject = new ApiRequest<Response>(ApiUrls.VISIT_APPROVAL_URL, params, Request.Method.POST, responseCallback, Response.class);
      requestObject.send();
      // Runs straight after send(), so the ringtone stops whether or not the request later
      // succeeds.
      refreshNotifications();
   }

   /**
    * Logs in again and resubmits the approval on success. The resubmit is made once and does not
    * call back here if it fails again with 401.
    */
   private void retryApprovalAfterLogin(final String visitid, final String status) {
      final ResponseCallback<SigninResponse> callback = new ResponseCallback<SigninResponse>() {
         @Override
         public void onSuccess(SigninResponse response) {
            Logger.error("casey", "================4");
            // sts 1 means the login worked, so the approval is resubmitted with retries turned
            // off. sts 0 is only logged. Any other value, or a network error in onError, ends the
            // chain without resubmitting.
            if (response.getSts() == 1) {
               submitVisitApproval(visitid, status, false);
            } else if (response.getSts() == 0) {
               Logger.error("TAG", "auto login failed in battery_notification Screen");
            }
         }

         @Override
         public void onError(VolleyError error) {

         }
      };
      AppUtils.getInstance().loginUser(context, callback);
   }

   /**
    * Removes every ChatModel from the shared static DoorFirebaseMessagingService.chatNotifications
    * whose threadId matches, ignoring case. userName is not read, and
    * NotificationDismissBroadcastReceiver passes null for it. Removing through the iterator avoids
    * the ConcurrentModificationException that a direct list remove inside the loop would throw. A
    * null threadId matches nothing, since equalsIgnoreCase(null) returns false. Any exception is
    * logged rather than thrown.
    */
   public static void removeChatNotifications(String userName, String threadId) {
      try {
         if (DoorFirebaseMessagingService.chatNotifications != null && DoorFirebaseMessagingService.chatNotifications.size() > 0) {
            for (Iterator<ChatModel> iterator = DoorFirebaseMessagingService.chatNotifications.iterator(); iterator.hasNext(); ) {
               ChatModel model = iterator.next();
               if (model.getThreadId() != null && model.getThreadId().equalsIgnoreCase(threadId)) {
                  iterator.remove();
               }
            }
         }
      } catch (Exception e) {
         Logger.logException(e);
      }
   }

   private void refreshNotifications() {
      try {
         // Only stops the ringtone from RingtonePlayer.getInstance(). Notifications themselves
         // are not touched here.
         RingtonePlayer.getInstance().stopRingtone();
      } catch (Exception e) {
         Logger.logException(e);
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      Logger.error("NotificationActionReceiver", "onReceive NotificationActionReceiver");
      String action = intent.getAction();
      Bundle intentExtras = intent.getExtras();
      this.context = context;

      // A null action together with RemoteInput results marks an inline reply. The result key
      // "NotificationReply" selects the forum path, and "ChatReply" in the next branch selects the
      // chat path.
      if (action == null && intent != null && RemoteInput.getResultsFromIntent(intent) != null && RemoteInput.getResultsFromIntent(intent)
          .containsKey("NotificationReply")) {
         String proposedMessage = RemoteInput.getResultsFromIntent(intent).getCharSequence("NotificationReply").toString();
         // Defaults to 0 when the extra is missing, so the cancel below would then target id 0
         // under "forum_tag".
         int notificationId = intent.getIntExtra("notificationId", 0);
         String societyId = intent.getStringExtra("societyId");
         String forumId = intent.getStringExtra("forumId");
         String replyId = intent.getStringExtra("replyId");
         NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
         notificationManagerCompat.cancel("forum_tag", notificationId);
         // A fresh activity instance is created only to call sendReply. The target id is forumId
         // when it is non-empty, otherwise replyId; for example, forumId "" with replyId "r1"
         // sends to "r1".
         ForumDetailOrReplyActivity forumDetailOrReplyActivity = new ForumDetailOrReplyActivity();
         forumDetailOrReplyActivity
             .sendReply(proposedMessage, societyId, (!TextUtils.isEmpty(forumId) ? forumId : replyId), null, null, 0);
      } else if (action == null && intent != null && RemoteInput.getResultsFromIntent(intent) != null && RemoteInput.getResultsFromIntent(intent)
          .containsKey("ChatReply")) {
         String proposedMessage = RemoteInput.getResultsFromIntent(intent).getCharSequence("ChatReply").toString();
         int notificationId = intent.getIntExtra("notificationId", 0);
         String societyId = intent.getStringExtra("societyId");
         String threadId = intent.getStringExtra("chatThreadId");
         // The reply is sent first; then this thread's stored ChatModel entries are dropped and
         // the "chat_tag" notification is cancelled.
         ChatActivity.sendReply(context, proposedMessage, societyId, threadId);
         removeChatNotifications(societyId, threadId);
         NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
         notificationManagerCompat.cancel("chat_tag", notificationId);
      } else if (action != null && action.equalsIgnoreCase("answer")) {
         int notificationID = intent.getIntExtra("notificationId", 0);
         // The Parcelable "model" extra is read and used directly: getSourcePersonId is called on
         // it with no null check.
         CallNotificationModel callNotificationModel = (CallNotificationModel) intent.getParcelableExtra("model");
         // Builds an incoming voice-call intent from the current user's person id and the
         // caller's. FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a
         // receiver's Context rather than from an Activity.
         Intent incomingIntent = VoipActivity
             .getIntentData(context, AppUtils.getInstance().getPersonId(context), callNotificationModel.getSourcePersonId(),
                 VoipActivity.CALL_TYPE.VOICE_INCOMING);
         incomingIntent.putExtra("model", callNotificationModel);
         incomingIntent.putExtra("receive", true);
         incomingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(incomingIntent);
         Logger.error(TAG, TAG);
         Logger.error(TAG, "notification answer");
         // Uses utilities.RingtonePlayer, which is a separate class from the app.RingtonePlayer
         // used in refreshNotifications.
         com.app.nobrokerhood.utilities.RingtonePlayer.getInstance().stopRingtone();
         NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
         notificationManagerCompat.cancel("tag_GENERIC", notificationID);
      } else if (action != null && action.equalsIgnoreCase("reject")) {
         int notificationID = intent.getIntExtra("notificationId", 0);
         // Posts a Response with sts 2353 on the default EventBus for its subscribers. Unlike
         // "answer", this branch does not cancel the notification.
         Response response = new Response();
         response.setSts(2353);
         EventBus.getDefault().post(response);
         Logger.error(TAG, "notification reject");
         com.app.nobrokerhood.utilities.RingtonePlayer.getInstance().stopRingtone();
      } else if (action != null && action.equalsIgnoreCase("hangup")) {
         // Posts the same sts 2353 event as "reject", after first sending CALL_HANGUP_CLICKED
         // through VoipEvents. This branch does not stop the ringtone.
         VoipEvents.sendEvent(VoipEvents.CALL_HANGUP_CLICKED);
         Response response = new Response();
         response.setSts(2353);
         EventBus.getDefault().post(response);
      } else if (action != null) {
         // Cases here are matched case-sensitively, unlike the equalsIgnoreCase checks above. An
         // action that matches no case has no effect.
         switch (action) {
            case "OPEN_DIALER":
               // Dismiss the notification
               if (intentExtras != null) {

                  String phoneNumber = intentExtras.getString("phone");
                  String notificationTAG = intentExtras.getString("notificationTAG");
                  int notificationID = intentExtras.getInt("notificationID");
                  String eventCategory = intentExtras.getString("eventCategory");
                  Map<String, String> eventParams = new HashMap<>();
                  eventParams.put("messageType", intentExtras.getString("messageType"));
                  eventParams.put("uniqueCode", intentExtras.getString("uniqueCode"));
                  eventParams.put("extraAction", action);

                  // The dialer case only acts when messageType is
                  // "OWNER_RENTED_OUT_MISSED_FROM_TENANT", compared ignoring case. For that type,
                  // a missing phone number returns early and leaves the notification in place.
                  if ("OWNER_RENTED_OUT_MISSED_FROM_TENANT".equalsIgnoreCase(intentExtras.getString("messageType"))) {
                     if (TextUtils.isEmpty(phoneNumber)) {
                        Logger.error(TAG, "could not find phone number");
                        return;
                     } else {
                        eventParams.put("dialNumber", phoneNumber);
                        Logger.info(TAG, "dismissing notification" + notificationID);
                        DoorFirebaseMessagingService.cancelNotification(context, notificationTAG, notificationID);
                        // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade once the
                        // notification has been cancelled.
                        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        context.sendBroadcast(closeDialog);
                     }
                  }
               } else {
                  Logger.error(TAG, "No extras found");
               }
               break;

            case "REMIND_LATER":
               // Dismiss reminder notification
               if (intentExtras != null) {
                  String name = intentExtras.getString("title");
                  String userName = intentExtras.getString("name");
                  String userPhoneNumber = intentExtras.getString("number");
                  String notificationTAG = intentExtras.getString("notificationTAG");
                  int notificationID = intentExtras.getInt("notificationID");
                  Logger.verbose("jordan", "notificationTAG " + notificationTAG + ", intentExtras.getString " + intentExtras.getString("name"));
                  // Cancels a fixed tag and id instead of the notificationTAG and notificationID
                  // extras read above.
                  DoorFirebaseMessagingService.cancelNotification(context, "Reminder_tenant_about_missed", 1090);
               } else {
                  Logger.error(TAG, "No extras found");
               }
               break;

            case "OPEN_DIALER_REMINDER":
               if (intentExtras != null) {
                  String phoneNumber = intentExtras.getString("phone");
                  String name = intentExtras.getString("eventCategory");

               } else {
                  Logger.error(TAG, "No extras found");
               }
               break;

            case "OPEN_CHAT":
               if (intentExtras != null) {
                  String property_id = intentExtras.getString("propertyId");
                  String contactWhom = intentExtras.getString("contactWhom");

                  Map<String, String> eventParams = new HashMap<>();
                  eventParams.put("messageType", intentExtras.getString("messageType"));
                  eventParams.put("uniqueCode", intentExtras.getString("uniqueCode"));
                  eventParams.put("extraAction", action);

                  if (TextUtils.isEmpty(property_id)) {
                     Logger.error(TAG, "could not find property ID");
                  } else {
                     eventParams.put("propertyID", property_id);
                     eventParams.put("contactWhom", contactWhom);
                  }
               } else {
                  Logger.error(TAG, "No extras found");
               }

               break;

            case "ACCEPT_APPOINTMENT":
               if (intentExtras != null) {
                  // The key here is "visit_id", while "allow" and "deny" read "visitId".
                  String visit_id = intentExtras.getString("visit_id");
                  Map<String, String> eventParams = new HashMap<>();
                  eventParams.put("messageType", intentExtras.getString("messageType"));
                  eventParams.put("uniqueCode", intentExtras.getString("uniqueCode"));
                  eventParams.put("extraAction", action);
                  if (TextUtils.isEmpty(visit_id)) {
                     eventParams.put("visitID", visit_id);
                     Logger.error(TAG, "could not find visit ID");
                  }
               } else {
                  Logger.error(TAG, "No extras found");
               }
               break;

            case "REJECT_APPOINTMENT":
               if (intentExtras != null) {

                  String visit_id = intentExtras.getString("visit_id");
                  String notificationTAG = intentExtras.getString("notificationTAG");
                  int notificationID = intentExtras.getInt("notificationID");
                  String eventCategory = intentExtras.getString("eventCategory");

                  Map<String, String> eventParams = new HashMap<>();
                  eventParams.put("messageType", intentExtras.getString("messageType"));
                  eventParams.put("uniqueCode", intentExtras.getString("uniqueCode"));
                  eventParams.put("extraAction", action);

                  if (TextUtils.isEmpty(visit_id)) {
                     eventParams.put("visitID", visit_id);
                     Logger.error(TAG, "could not find visit ID");
                  }
               } else {
                  Logger.error(TAG, "No extras found");
               }
               break;

            case "PROPERTY_RENTED_OUT":
               if (intentExtras != null) {
                  String propertyId = intentExtras.getString("propertyId");
                  String notificationTAG = intentExtras.getString("notificationTAG");
                  int notificationID = intentExtras.getInt("notificationID");
                  String eventCategory = intentExtras.getString("eventCategory");

                  Map<String, String> eventParams = new HashMap<>();
                  eventParams.put("messageType", intentExtras.getString("messageType"));
                  eventParams.put("uniqueCode", intentExtras.getString("uniqueCode"));
                  eventParams.put("extraAction", action);

                  // The notification is cancelled only when propertyId is non-empty.
                  if (TextUtils.isEmpty(propertyId)) {
                     eventParams.put("visitID", propertyId);
                     Logger.error(TAG, "could not find visit ID");
                  } else {
                     DoorFirebaseMessagingService.cancelNotification(context, notificationTAG, notificationID);
                     new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                     }, 100L);
                  }
               } else {
                  Logger.error(TAG, "No extras found");
               }
               break;

            case "YES_FEEDBACK":
               if (intentExtras != null) {
               } else {
                  Logger.error(TAG, "No extras found");
               }
               break;

            case "NO_FEEDBACK":
               if (intentExtras != null) {
                  String notificationTAG = intentExtras.getString("notificationTAG");
                  int notificationID = intentExtras.getInt("notificationID");
                  String eventCategory = intentExtras.getString("eventCategory");
                  // Dismisses the notification using the tag and id carried in the extras.
                  DoorFirebaseMessagingService.cancelNotification(context, notificationTAG, notificationID);
               } else {
                  Logger.error(TAG, "No extras found");
               }

               break;

            case "allow":

               Logger.error("jordan", "ALLOW " + intentExtras);
               // update backend for visit with action ALLOW
               if (intentExtras != null) {
                  String notificationTAG = intentExtras.getString("notificationTAG");
                  int notificationID = intentExtras.getInt("notificationID");
                  String eventCategory = intentExtras.getString("eventCategory");
                  Logger.debug(TAG, "do something for yes");

                  // Order: close the shade, cancel the notification, submit "RESIDENT" for the
                  // visitId extra, then open the current visitors screen. The approval request is
                  // asynchronous, so the screen opens before the server replies.
                  Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                  context.sendBroadcast(closeDialog);
                  Logger.error("jordan", "ALLOW notificationID " + notificationID);
                  DoorFirebaseMessagingService.cancelNotification(context, notificationTAG, notificationID);
                  submitVisitApproval(intentExtras.getString("visitId"), "RESIDENT");
                  AppUtils.openCurrentVisitors(context);
               } else {
                  Logger.error(TAG, "No extras found");
               }

               break;

            case "deny":
               // update backend for visit with action DENIED
               if (intentExtras != null) {
                  String notificationTAG = intentExtras.getString("notificationTAG");
                  int notificationID = intentExtras.getInt("notificationID");
                  String eventCategory = intentExtras.getString("eventCategory");
                  Logger.debug(TAG, "do something for yes");

                  // Same sequence as "allow", but the approval sent is "DENIED".
                  Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                  context.sendBroadcast(closeDialog);
                  DoorFirebaseMessagingService.cancelNotification(context, notificationTAG, notificationID);
                  submitVisitApproval(intentExtras.getString("visitId"), "DENIED");
                  AppUtils.openCurrentVisitors(context);
               } else {
                  Logger.error(TAG, "No extras found");
               }
               break;

            // The three custom-button actions share one body through switch fall-through.
            case "NB_CUSTOM1":
               // refer to NB_CUSTOM3
            case "NB_CUSTOM2":
               // refer to NB_CUSTOM3
            case "NB_CUSTOM3":
               if (intentExtras != null) {
                  String notificationTAG = intentExtras.getString("notificationTAG");
                  int notificationID = intentExtras.getInt("notificationID");
                  String eventCategory = intentExtras.getString("eventCategory");
                  DoorPushButton doorPushButton = (DoorPushButton) intentExtras.getSerializable("nbPushButton");
                  String button_extra_action = "";
                  // If the button has a non-empty endpoint URL, the notification stays; if there
                  // is no button or its URL is empty, the notification is cancelled. extraAction
                  // becomes the button's action name, or "" when there is no button.
                  if (doorPushButton != null) {
                     button_extra_action = doorPushButton.getActionName();
                     // Buttons without a backend endpoint only dismiss the notification
                     if (TextUtils.isEmpty(doorPushButton.getEndPointURL())) {
                        DoorFirebaseMessagingService.cancelNotification(context, notificationTAG, notificationID);
                     }
                  } else {
                     DoorFirebaseMessagingService.cancelNotification(context, notificationTAG, notificationID);
                  }

                  Map<String, String> eventParams = new HashMap<>();
                  eventParams.put("messageType", intentExtras.getString("messageType"));
                  eventParams.put("uniqueCode", intentExtras.getString("uniqueCode"));
                  eventParams.put("extraAction", button_extra_action);

               } else {
                  Logger.error(TAG, "No extras found");
               }
               break;

            case "CLEAR":
               // Dismiss the notification
               if (intentExtras != null) {
                  String notificationTAG = intentExtras.getString("notificationTAG");
                  int notificationID = intentExtras.getInt("notificationID");
                  String eventCategory = intentExtras.getString("eventCategory");
                  DoorFirebaseMessagingService.cancelNotification(context, notificationTAG, notificationID);

                  Map<String, String> eventParams = new HashMap<>();
                  eventParams.put("messageType", intentExtras.getString("messageType"));
                  eventParams.put("uniqueCode", intentExtras.getString("uniqueCode"));
               } else {
                  Logger.error(TAG, "No extras found");
               }
               break;
         }
      }
   }


}
