/*
 * Runs a VoIP call as an Android service that is both started and bound, on top of the
 * SipController singleton. onStartCommand copies caller, callee, apartment, model and call-type
 * extras into fields. It then plays a ringtone for incoming calls, builds ServerSettings to
 * initialise or update the SIP stack, posts a foreground notification and registers the user, in
 * that order. Listeners wired in onCreate turn SIP call events into updates of tCallId and
 * callEvent, notification changes, busy toasts, callback calls and a service stop on termination.
 * Bound clients reach the instance through MyBinder to answer, place or end calls, and onDestroy
 * or a matching EventBus Response ends the call and unregisters.
 */
package com.garroro;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.DoorSplashScreen;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.CallNotificationModel;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.notifications.DoorFirebaseMessagingService;
import com.app.nobrokerhood.notifications.NotificationActionReceiver;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.RingtonePlayer;
import com.garroro.activities.FeedbackDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VoipService extends Service {
    /**
     * Stored under KEY_INTENT_CALL in each answer, reject and hang-up broadcast intent built by
     * showNotification.
     */
    public static final int REQUEST_CODE_CALL = 1955;
    private static final String TAG = "VoipService";
    public static final String KEY_INTENT_CALL = "keyIntentCall";
    /**
     * Channel for every call type other than VOICE_OUTGOING; showNotification creates it as a
     * high-priority channel.
     */
    private final String CHANNEL_ID = "124354";
    private final String CHANNEL_NAME = "Voip call notification";
    /**
     * Passed to startForeground and reused by the CALL_ACCEPTED handler, so its notify call
     * replaces the same notification instead of adding a second one.
     */
    private final int NOTIFICATION_ID = 1337;
    /**
     * Static, so the flag outlives a single service instance within the process. The first
     * initSipController call runs the asset copy and SipController.init, and every later call only
     * sends updateSettings.
     */
    private static boolean initCalled;
    private SipController sipController;
    private MyBinder binder = new MyBinder();
    private String username;
    private String callee;
    /**
     * SIP call identifier, set by makeCall or by the incoming-call and rejection paths in the
     * call-event listener; answerCall and endCall do nothing while it is null.
     */
    private String tCallId;
    /**
     * Set only from the "callType" extra; any value other than VOICE_INCOMING (compared ignoring
     * case) becomes VOICE_OUTGOING, and it stays null if the extra never arrives.
     */
    private VoipActivity.CALL_TYPE callType;
    private String sourceApartmentName;
    private String destApartmentName;
    private String sourceApartmentId;
    private String destinationAreaId;
    private String destApartmentId;
    private VoipConfiguration voipConfiguration;
    private VoipServiceCallback callback;
    private SipController.RegistrationEvent registrationEvent;
    private SipController.CallEvent callEvent;
    private OutgoingReceiver outgoingReceiver;
    /**
     * Kept after showNotification so the CALL_ACCEPTED handler can rebuild the same notification
     * with only hangUpAction and repost it.
     */
    private NotificationCompat.Builder builder;
    private NotificationCompat.Action hangUpAction;
    /**
     * Parcelable read from the "model" extra; showNotification reads the source user name from it
     * for every call type, so it must be set by then.
     */
    private CallNotificationModel notificationModel;
    /**
     * Keeps onDestroy from starting the feedback screen more than once; onStartCommand resets it
     * to false at the end of each start.
     */
    private boolean isLaunched =   false;
    /**
     * Channel for VOICE_OUTGOING calls, created as low priority so the ongoing-call notification
     * does not alert.
     */
    private final String OUTGOING_CHANNEL_ID = "050195";
    private final String OUTGOING_CHANNEL_NAME = "Voip outgoing call notification";

    /**
     * Listens for cellular call-state changes and registers outgoingReceiver for new outgoing
     * calls; any exception is logged so that onCreate still goes on to set up the SIP listeners.
     */
    private void attachCallListener() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            PhoneStateListener mPhoneStateListener = new IncomingCallReceiver();
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            outgoingReceiver = new OutgoingReceiver();
            registerReceiver(outgoingReceiver, intentFilter);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies the assets named "config" or "contacts" (matched ignoring case) into
     * getApplicationInfo().dataDir. Each file sits in its own try block, so a failure on one is
     * logged and the other is still copied.
     */
    private void copyAssetFileToMemoryUsedBySdk() {
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        try {
            // An empty path lists only the top level of the assets folder, so the two names are
            // only found there.
            files = assetManager.list("");
        } catch (Exception e) {
            Logger.debug(TAG, "ERROR : " + e.toString());
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null) {
                if ("config".equalsIgnoreCase(files[i]) || "contacts".equalsIgnoreCase(files[i])) {
                    try {
                        Logger.debug(TAG, "file names : " + files[i]);
                        InputStream in = assetManager.open("" + files[i]);
                        OutputStream out = new FileOutputStream(getApplicationInfo().dataDir + "/" + files[i]);
                        File destFile = new File(getApplicationInfo().dataDir, files[i]);
                        // Transfer bytes from in to out
                        byte[] buf = new byte[128 * 1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.flush();

                        out.close();
                        Logger.debug(TAG, "File Copied in storage");
                    } catch (Exception e) {
                        Logger.error(TAG, "ERROR: " + e.toString());
                    }
                }
            }
        }

    }

    /**
     * Builds the start intent that onStartCommand reads back: username and callee under the
     * INTENT_DATA enum names, and the call type as its enum name under "callType". callType must
     * not be null because name() is called on it.
     */
    public static Intent getIntentData(Context context, String username, String callee, VoipActivity.CALL_TYPE callType) {
        Intent intent = new Intent(context, VoipService.class);
        intent.putExtra(VoipActivity.INTENT_DATA.USERNAME.name(), username);
        intent.putExtra(VoipActivity.INTENT_DATA.CALLEE.name(), callee);
        intent.putExtra("callType", callType.name());
        return intent;
    }

    /**
     * Loads VoipConfiguration from AppUtils only while the field is null and caches it there.
     * Builds ServerSettings from it and the apartment fields, then passes them to SipController,
     * so onStartCommand must fill username and those fields first.
     */
    private void initSipController() {
        if (voipConfiguration == null) {
            voipConfiguration = AppUtils.getVoipConfiguration();
        }

        ServerSettings settings = new ServerSettings();
        settings.username = username;
        settings.password = voipConfiguration.getSecretKey();
        settings.domain = voipConfiguration.getServerIp();   //ipaddress of sip sever
        settings.dnsServer = voipConfiguration.getDns();
        settings.proxyServer = voipConfiguration.getServerIp();
        settings.transport = voipConfiguration.getTransport();
        settings.mediaType = voipConfiguration.getMediaType();
        settings.regTimer = voipConfiguration.getRegTimer();
        // peerCallID receives the full store-events-details endpoint URL, not a call id.
        settings.peerCallID = ApiUrls.BASE_URL + "api/v1/p2p/store-events-details";  //call event details api to keep track
        //url is used for initiating call notification to receiver
        settings.url = ApiUrls.BASE_URL + voipConfiguration.getInitiateCallNotification();// notification api to for notifying receiver from server
        // With a call-event URL configured, disconnectUrl holds two absolute URLs joined by "|",
        // disconnect first. For example, base B with paths d and e gives "Bd|Be"; without it the
        // value is only "Bd".
        if (voipConfiguration.getCallEventUrl() != null) {
            settings.disconnectUrl = ApiUrls.BASE_URL + voipConfiguration.getDisconnectCallNotification() + "|" + ApiUrls.BASE_URL + voipConfiguration.getCallEventUrl();
        } else {
            settings.disconnectUrl = ApiUrls.BASE_URL + voipConfiguration.getDisconnectCallNotification(); // disconnection api to notify receiver
        }
        // The token is a JSON string. sourceApartmentId, destApartmentName and destinationAreaId
        // are URL-encoded as UTF-8, so "A 1" becomes "A+1", while sourceApartmentName, societyId
        // and destApartmentId go in unchanged. Null optional values are left out, and an exception
        // keeps the keys already put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sourceApartmentName", sourceApartmentName);
            String societyId = AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance());
            if (societyId != null) {
                jsonObject.put("societyId", societyId);
            }
            if (sourceApartmentId != null)
                jsonObject.put("sourceApartmentId", URLEncoder.encode(sourceApartmentId, "utf-8"));
            jsonObject.put("destApartmentName", URLEncoder.encode(destApartmentName, "utf-8"));
            if (destinationAreaId != null) {
                jsonObject.put("destinationAreaId", URLEncoder.encode(destinationAreaId, "utf-8"));

            }
            if (destApartmentId != null) {
                jsonObject.put("destApartmentId", destApartmentId);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        settings.token = jsonObject.toString();

        //For maintaining the path of config file
        String path;
        // Ends in a slash so the SIP stack can append file names; the fixed package name is used
        // only when the app's package name is empty.
        if (TextUtils.isEmpty(DoorAppController.getInstance().getPackageName())) {
            path = "/data/data/com.garroro/";
        } else {
            path = "/data/data/" + DoorAppController.getInstance().getPackageName() + "/";
        }
        settings.configPath = path;
        // The first call in the process copies the assets before init so the files exist when the
        // SIP stack starts; later calls reuse the running stack.
        if (initCalled) {
            Logger.error(TAG, settings.toString());
            sipController.updateSettings(settings);
        } else {
            initCalled = true;
            copyAssetFileToMemoryUsedBySdk();
            Logger.error(TAG, settings.toString());
            sipController.init(this, settings);
        }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        Logger.error(TAG, "bindService: ");
        return super.bindService(service, conn, flags);
    }

    /**
     * Compares the fully qualified class name with each entry of the running-service list and
     * returns true on the first match, false when none match.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) DoorAppController.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats MODE_IN_COMMUNICATION as a VoIP call in progress, unlike VoipUtil.isCallActive, which
     * checks MODE_IN_CALL for cellular calls.
     */
    private boolean ongoingVoipCall() {
        AudioManager aManager = (AudioManager) DoorAppController.getInstance().getSystemService(Context.AUDIO_SERVICE);
        return aManager.getMode() == AudioManager.MODE_IN_COMMUNICATION;
    }

    private void playRingtone() {

        // A null callType, when no "callType" extra has arrived, plays nothing.
        if (callType != null && callType == VoipActivity.CALL_TYPE.VOICE_INCOMING) {
            RingtonePlayer.getInstance().playRingtone();
        }
    }

    private void registerUser() {
        sipController.registerUser(username, "123456");
    }

    /**
     * Undoes the receiver registration from attachCallListener; an exception from
     * unregisterReceiver is logged rather than thrown out of onDestroy.
     */
    private void removeCallListener() {
        try {
            if (outgoingReceiver != null) {
                unregisterReceiver(outgoingReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the foreground notification and chooses its channel by call type. One new id from
     * createNotificationId is the request code of all three broadcast PendingIntents. They still
     * stay separate under FLAG_UPDATE_CURRENT because their actions differ ("answer", "reject",
     * "hangup"), and intents with different actions are different PendingIntents.
     */
    private void showNotification() {
        Intent notificationIntent = new Intent(this, VoipService.class);
        // Default content intent; the incoming branch replaces it with piCall.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        String finalChannelId;
        if (callType == VoipActivity.CALL_TYPE.VOICE_OUTGOING) {
            finalChannelId =   OUTGOING_CHANNEL_ID;
            DoorFirebaseMessagingService.createLowPriorityChannel(this,OUTGOING_CHANNEL_ID, OUTGOING_CHANNEL_NAME);
        } else {
            finalChannelId =   CHANNEL_ID;
            DoorFirebaseMessagingService.createHighPriorityChannel(this,CHANNEL_ID, CHANNEL_NAME);
        }
        int uniqueCallCode = DoorFirebaseMessagingService.createNotificationId();
        Intent receiveCallIntent = new Intent(DoorAppController.getInstance().getApplicationContext(), NotificationActionReceiver.class)
                .putExtra(KEY_INTENT_CALL, REQUEST_CODE_CALL)
                .putExtra("notificationId", uniqueCallCode)
                .putExtra("model", notificationModel);
        receiveCallIntent.setAction("answer");
        Intent rejectCallIntent = new Intent(DoorAppController.getInstance().getApplicationContext(), NotificationActionReceiver.class)
                .putExtra(KEY_INTENT_CALL, REQUEST_CODE_CALL)
                .putExtra("reject", true)
                .putExtra("notificationId", uniqueCallCode)
                .putExtra("model", notificationModel);
        rejectCallIntent.setAction("reject");
        Intent hangupCallIntent = new Intent(DoorAppController.getInstance().getApplicationContext(), NotificationActionReceiver.class)
                .putExtra(KEY_INTENT_CALL, REQUEST_CODE_CALL)
                .putExtra("reject", true)
                .putExtra("notificationId", uniqueCallCode)
                .putExtra("model", notificationModel);
        hangupCallIntent.setAction("hangup");
        PendingIntent stayeasyPendingIntent =
                PendingIntent.getBroadcast(DoorAppController.getInstance().getApplicationContext(), uniqueCallCode, receiveCallIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent rejectPendingIntent =
                PendingIntent.getBroadcast(DoorAppController.getInstance().getApplicationContext(), uniqueCallCode, rejectCallIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent hangupPendingIntent =
                PendingIntent.getBroadcast(DoorAppController.getInstance().getApplicationContext(), uniqueCallCode, hangupCallIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create the action

        NotificationCompat.Action answer = new NotificationCompat.Action.Builder(
                R.drawable.ic_send,
                getString(R.string.receive_call),
                stayeasyPendingIntent).build();

        NotificationCompat.Action reject = new NotificationCompat.Action.Builder(
                R.drawable.ic_send,
                getString(R.string.reject_call),
                rejectPendingIntent).build();

        hangUpAction = new NotificationCompat.Action.Builder(
                R.drawable.ic_send,
                getString(R.string.hang_up),
                hangupPendingIntent).build();

        builder = new NotificationCompat.Builder(this, finalChannelId);
        builder.setSmallIcon(R.drawable.voip_hood_icon);
        builder.setCategory("service");
        builder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        builder.setSmallIcon(R.drawable.notification_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.stayeasy_small));
        builder.setContentIntent(pendingIntent);
        // Incoming calls get reject and answer actions, the call category, public lock-screen
        // visibility and maximum priority.
        if (callType == VoipActivity.CALL_TYPE.VOICE_INCOMING) {
            builder.addAction(reject);
            builder.addAction(answer);
            builder.setCategory("call");
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setContentTitle(notificationModel.getSourceUserName());
            builder.setContentText("Incoming voice call");
            Intent callIntent = VoipActivity.getIntentData(this, notificationModel.getDestPersonId(), notificationModel.getSourcePersonId(), VoipActivity.CALL_TYPE.VOICE_INCOMING);
            // A data URI built from the current time in milliseconds makes each callIntent
            // distinct, so request code 0 does not return an earlier PendingIntent carrying an
            // older model.
            callIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
            callIntent.putExtra("uniqueCode", uniqueCallCode);
            callIntent.putExtra("model", notificationModel);
            PendingIntent piCall = PendingIntent.getActivity(this, 0, callIntent, 0);
            builder.setContentIntent(piCall);
            // The back stack holds DoorSplashScreen's declared parents and then the call screen,
            // so leaving the call screen opened in full screen goes back through the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(DoorSplashScreen.class);
            stackBuilder.addNextIntent(callIntent);
            PendingIntent pendingCallIntent = stackBuilder.getPendingIntent(uniqueCallCode, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            // From Android 10 on, the call screen is shown through a full-screen intent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setFullScreenIntent(pendingCallIntent, true);
            } else {
                // Below Android 10 the call screen is started straight from the service; starting
                // an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            }
        } else {
            // Outgoing calls only get the hang-up action; the title still comes from
            // notificationModel.
            builder.addAction(hangUpAction);
            builder.setContentTitle(notificationModel.getSourceUserName());
            builder.setContentText("Outgoing voice call");

        }
        Notification notification = builder.build();
        // Puts the service in the foreground under NOTIFICATION_ID, which the CALL_ACCEPTED update
        // later reuses.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Posts to the main looper so the toast runs on the UI thread whichever thread calls this.
     */
    private void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppUtils.getInstance().showToast(message,DoorAppController.getInstance().getApplicationContext());
            }
        });
    }

    /**
     * Stops this service with an explicit intent and always stops the ringtone, even when none is
     * playing.
     */
    private void stopMyService() {
        Intent startIntent = new Intent(this, VoipService.class);
        stopService(startIntent);
        RingtonePlayer.getInstance().stopRingtone();
    }

    /**
     * Answers the current incoming call
     */
    public void answerCall() {
        Logger.error(TAG, "answering call");
        if (tCallId != null)
            sipController.answer(tCallId);
    }

    /**
     * Ends the current call with a default reason
     */
    public void endCall() {
        // Passes the literal "REASON" as the end reason.
        endCall("REASON");
    }

    /**
     * Ends the current call with the given reason
     */
    public void endCall(String reason) {
        // Does nothing unless both a call id and the controller exist, so it is harmless to call
        // from onDestroy after the call has ended.
        Logger.error(TAG, "ending called");
        if (tCallId != null) {
            if (sipController != null)
                sipController.endCall(tCallId, reason);
        }
        Logger.error(TAG, "callState changed");
    }

    public SipController.CallEvent getCallEvent() {
        return callEvent;
    }

    public SipController.RegistrationEvent getRegistrationEvent() {
        return registrationEvent;
    }

    /**
     * Places a call to the callee
     */
    public void makeCall() {
        Logger.error(TAG, "making call");
        // The id returned by SipController becomes tCallId for endCall; callee comes from the
        // CALLEE extra, so onStartCommand must have run first.
        tCallId = sipController.makeCall(callee);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.error(TAG, "onBind: ");
        return binder;
    }

    /**
     * Gets the SipController singleton before registering its call, log, error and registration
     * listeners, and registers with EventBus last; onDestroy undoes the EventBus and receiver
     * registrations.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.error(TAG, "onCreate: ");
        attachCallListener();
        sipController = SipController.getInstance();
        sipController.registerOnCallEventListener(new SipController.OnCallEventListener() {
            @Override
            public void onCallEvent(SipController.CallEvent event, String content, String callId) {
                Logger.error(TAG, "event = " + event.toString() + ", callId = " + callId);
                // While a cellular call is active, any SIP event ends the SIP call with
                // "ONGOING_NETWORK_CALL", unregisters and stops the service; callEvent is not
                // updated and the callback is not told.
                if (VoipUtil.isCallActive(DoorAppController.getInstance())) {
                    tCallId = callId;
                    endCall("ONGOING_NETWORK_CALL");
                    unregister();
                } else {
                    // An incoming call during a VoIP call is ended with "ONGOING_VOIP_CALL", but
                    // processing goes on, so callEvent, tCallId and the callback are still
                    // updated.
                    if (event == SipController.CallEvent.INCOMING_CALL && callId != null) {
                        if (ongoingVoipCall()) {
                            tCallId = callId;
                            endCall("ONGOING_VOIP_CALL");
                        }
                    }
                    Logger.error(TAG, event.name());
                    callEvent = event;
                    if (event == SipController.CallEvent.INCOMING_CALL) {
                        tCallId = callId;
                    } else if (event == SipController.CallEvent.TERMINATE_CALL) {
                        if (callId != null && callId.contains("ONGOING_VOIP_CALL")) {
                            if (voipConfiguration != null && voipConfiguration.getUserBusyMessage() != null) {
                                showToast(voipConfiguration.getUserBusyMessage());
                            } else {
                                showToast("User is Busy on Another Call");
                            }
                        } else if (callId != null && callId.contains("ONGOING_VOIP_CALL")) {
                            if (voipConfiguration != null && voipConfiguration.getUserBusyMessage() != null) {
                                showToast(voipConfiguration.getUserBusyMessage());
                            } else {
                                showToast("User is Busy on Another Call");
                            }
                        } else if (callId != null && callId.contains("User on Another Call")) {
                            if (voipConfiguration != null && voipConfiguration.getUserBusyMessage() != null) {
                                showToast(voipConfiguration.getUserBusyMessage());
                            } else {
                                showToast("User is Busy on Another Call");
                            }
                        }
                        stopMyService();
                    } else if (event == SipController.CallEvent.CALL_ACCEPTED) {
                        if (builder != null) {
                            builder.mActions.clear();
                            builder.addAction(hangUpAction);
                            builder.setOngoing(true);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(NOTIFICATION_ID, builder.build());
                        }
                    }
                    // The callback gets the enum name after the local handling above.
                    if (callback != null)
                        callback.onCallEvent(event.name());
                }
            }
        });

        sipController.registerOnLogEventListener(new SipController.OnLogEventListener() {
            @Override
            public void onLogEvent(String msg) {
                Logger.debug(TAG, msg);
            }
        });

        sipController.registerOnErrorEventListener(new SipController.OnErrorEventListener() {
            @Override
            public void onErrorEvent(SipController.ErrorType error, String reason) {
                Logger.error(TAG, String.format("Error - %s", reason));
            }
        });

        sipController.registerOnRegistrationEventListener(new SipController.OnRegistrationEventListener() {
            @Override
            public void onRegistrationEvent(SipController.RegistrationEvent event, String code) {
                VoipEvents.sendEvent(VoipEvents.CALL_REGISTRATION_FAILED);
                // Stores the latest registration state for getRegistrationEvent and passes its
                // name to the callback; any state other than REGISTERED is logged as an exception.
                registrationEvent = event;
                Logger.error(TAG, "onRegistrationEvent() EVENT : " + event.name());
                if (callback != null) {
                    callback.userRegistered(event.name());
                    Logger.error(TAG, "callback passed");
                }
                if ((event.name() != null && !event.name().equals("REGISTERED"))) {
                    Logger.logException(new Exception("register failed"));
                }
            }
        });
        // Lets onMessageEvent receive posted Response objects; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Starts the feedback screen once when the last call event was CALL_PROGRESS, CALL_ACCEPTED or
     * TERMINATE_CALL. It then ends any call, unregisters from SIP, drops the EventBus and receiver
     * registrations and sends the callback a final "TERMINATE_CALL".
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callEvent!=null && ("CALL_PROGRESS".equalsIgnoreCase(callEvent.name()) || "CALL_ACCEPTED".equalsIgnoreCase(callEvent.name()) || SipController.CallEvent.TERMINATE_CALL.name().equalsIgnoreCase(callEvent.name())) && !isLaunched){
            isLaunched =  true;
            startActivity(FeedbackDialogActivity.Companion.getFeedbackDialogActivityIntent(this, "RATING"));
        }
        endCall();
        unregister();
        EventBus.getDefault().unregister(this);
        removeCallListener();
        if (callback!=null){
            callback.onCallEvent("TERMINATE_CALL");
        }
        Logger.error(TAG, "onDestroy() returned: ");
    }

    /**
     * Runs on the main thread; only a Response whose status is 2353 ends the call, unregisters and
     * stops the service, and any exception is logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response response) {
        try {
            if (response.getSts() == 2353) {
                endCall();
                unregister();
                stopMyService();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.error(TAG, "onRebind: ");
        super.onRebind(intent);
    }

    /**
     * USERNAME and CALLEE are replaced only by non-blank extras, so a later start with blank
     * values keeps the earlier ones. The other extras overwrite when present, and
     * destApartmentName is reset to "" when absent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.error(TAG, "onStartCommand: ");
        if (intent != null) {
            if (intent.hasExtra(VoipActivity.INTENT_DATA.USERNAME.name()) && intent.getStringExtra(VoipActivity.INTENT_DATA.USERNAME.name()).trim().length() > 0) {
                username = intent.getStringExtra(VoipActivity.INTENT_DATA.USERNAME.name());
            }
            if (intent.hasExtra(VoipActivity.INTENT_DATA.CALLEE.name()) && intent.getStringExtra(VoipActivity.INTENT_DATA.CALLEE.name()).trim().length() > 0) {
                callee = intent.getStringExtra(VoipActivity.INTENT_DATA.CALLEE.name());
            }
            if (intent.hasExtra("sourceApartmentName")) {
                sourceApartmentName = intent.getStringExtra("sourceApartmentName");
            }
            if (intent.hasExtra("sourceApartmentId")) {
                sourceApartmentId = intent.getStringExtra("sourceApartmentId");
            }
            if (intent.hasExtra("destApartmentName")) {
                destApartmentName = intent.getStringExtra("destApartmentName");
            } else {
                destApartmentName = "";
            }
            if (intent.hasExtra("destinationAreaId")) {
                destinationAreaId = intent.getStringExtra("destinationAreaId");
            }
            if (intent.hasExtra("destApartmentId")) {
                destApartmentId = intent.getStringExtra("destApartmentId");
            }
            if (intent.hasExtra("model")) {
                notificationModel = intent.getParcelableExtra("model");
            }
            if (intent.hasExtra("callType")) {
                String callType = intent.getStringExtra("callType");
                if (callType != null && callType.equalsIgnoreCase(VoipActivity.CALL_TYPE.VOICE_INCOMING.name())) {
                    this.callType = VoipActivity.CALL_TYPE.VOICE_INCOMING;
                } else {
                    this.callType = VoipActivity.CALL_TYPE.VOICE_OUTGOING;
                }
            }
            if (intent.hasExtra("destApartmentId")) {
                destApartmentId = intent.getStringExtra("destApartmentId");
            }
        }
        // The order matters: initSipController needs the fields above, showNotification needs
        // callType and notificationModel, and registration comes after the settings are in place.
        // START_NOT_STICKY stops the system from recreating the service after it is killed.
        playRingtone();
        initSipController();
        showNotification();
        registerUser();
        isLaunched =  false;
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.error(TAG, "Unbind");
        return super.onUnbind(intent);
    }

    /**
     * Holds a single callback, so setting a new one replaces the earlier one and null detaches it.
     */
    public void setCallback(VoipServiceCallback callback) {
        this.callback = callback;
    }

    /**
     * Unregisters the SIP user and then stops this service.
     */
    public void unregister() {
        sipController.unregisterUser();
        stopMyService();
    }

    /**
     * Receives RegistrationEvent and CallEvent enum names as strings, plus the literal
     * "TERMINATE_CALL" from onDestroy.
     */
    public interface VoipServiceCallback {
        void userRegistered(String event);

        void onCallEvent(String event);
    }

    /**
     * Returns the running service instance itself, so bound clients call its public methods
     * directly.
     */
    public class MyBinder extends Binder {
        public VoipService getVoipService() {
            return VoipService.this;
        }
    }
}
