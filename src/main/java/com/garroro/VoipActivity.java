/*
 * Drives the full-screen screen for one voice call, incoming or outgoing, on top of a bound
 * VoipService. onCreate reads caller details and the call type from the launching intent, asks for
 * microphone permission and binds the service. Once the service connects, the activity registers
 * itself as its callback, and the service's registration and call events flow through
 * updateUiOnEvent, which runs a switch on the event name on the main thread. The answer, reject,
 * mute and speaker buttons act through onClick, where the shared callState field decides whether a
 * press places, answers or ends a call. The sensor listener and event bus are tied to
 * onStart/onStop, while the timer, audio mode, wake lock, focus, notification and service binding
 * are released in onDestroy.
 */
package com.garroro;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.DoorSplashScreen;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.audio.SettingsContentObserver;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.CallNotificationModel;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.notifications.DoorFirebaseMessagingService;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.AudioFocusManager;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.RingtonePlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the button click handler, the proximity sensor listener, an audio focus listener and the
 * service callback all at once, so each of those roles lands in this single instance.
 */
public class VoipActivity extends ScreenshotFeedbackActivity implements View.OnClickListener, SensorEventListener, android.media.AudioManager.OnAudioFocusChangeListener, VoipService.VoipServiceCallback {

    /**
     * Status code that onMessageEvent compares against Response.getSts() to close the screen.
     */
    public static final int CLOSE_ACTIVITY_BROADCAST = 2353;
    com.garroro.VoipService.MyBinder binder;
    private static final String TAG = "VoipActivity";
    /**
     * Set from the "receive" extra in onCreate or onNewIntent; when true, an incoming call is
     * answered automatically as soon as the service reports it.
     */
    private boolean autoReceive = false;
    /**
     * Records that the answer button was pressed while mic permission was missing, so
     * onRequestPermissionsResult can replay the press once permission is granted.
     */
    private boolean answerPending;
    private ServiceConnection serviceConnection;
    VoipService voipService;
    private AppCompatImageView imgMute, imgLoudSpeaker, imgAnswer, imgReject;
    private TextView textViewCallTime;
    private TextView textViewCallerName;
    private TextView textViewCallerShortName;
    private TextView textViewFlatName;
    private String sourceApartmentName;
    private String sourceApartmentId;
    private String destApartmentName;
    public static String tCallId = "";
    private int notificationId;
    private ImageView userProfilePic;
    /**
     * Starts as IDLE, where an answer press is ignored; updateUiOnEvent and onServiceConnected
     * move it to REGISTERED or INCOMING_CALL.
     */
    private CallState callState = CallState.IDLE;
    private String username, callee;
    /**
     * Static so isActivityActive can be queried without an instance; true from onCreate until
     * onDestroy.
     */
    private static boolean activityActive;
    private CallNotificationModel notificationModel;
    public enum CALL_TYPE {
        VOICE_OUTGOING,
        VOICE_INCOMING;
    }
    public enum INTENT_DATA {
        USERNAME,
        CALLEE
    }

    private CALL_TYPE callType;
    private static boolean initCalled;
    private OutgoingReceiver outgoingReceiver;
    private AudioManager audioManager;
    private SensorManager mSensorManager;
    /**
     * Proximity readings from -4 to 4 inclusive count as near in onSensorChanged.
     */
    private static final int SENSOR_SENSITIVITY = 4;
    private Sensor mProximity;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Created on the thread that constructs the activity, which is the main thread, so posts
     * through it can touch views.
     */
    private Handler uiHandler = new Handler();
    /**
     * Wake lock level passed to newWakeLock; it keeps this initial value unless the reflective
     * lookup in onCreate succeeds.
     */
    private int field = 0x00000020;
    private AudioEventListener audioEventListener = new AudioEventListener();

    private Timer timer;
    /**
     * Elapsed call time counters, changed only on the Timer thread inside startCallTimer.
     */
    private int minute = 0;
    private int second = 0;

    /**
     * Builds the launch intent, storing the user name and callee under the INTENT_DATA enum names
     * and the call type under "callType". These are the same keys onCreate reads back.
     */
    public static Intent getIntentData(Context context, String username, String callee, CALL_TYPE callType) {

        Intent intent = new Intent(context, VoipActivity.class);
        intent.putExtra(VoipActivity.INTENT_DATA.USERNAME.name(), username);
        intent.putExtra(VoipActivity.INTENT_DATA.CALLEE.name(), callee);
        intent.putExtra("callType", callType.name());

        return intent;
    }

    private enum CallState {
        IDLE, CONNECTED, INCOMING_CALL, IN_CALL, REGISTERED
    }

    /**
     * Ticks once a second starting at once, so the first display is "00 : 01". A single digit is
     * padded with a leading zero: second 7 becomes "07". The label is changed through uiHandler
     * because the TimerTask runs on the Timer's own thread, not the main thread. The timer is
     * cancelled only in onDestroy.
     */
    private void startCallTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (second == 60) {
                    second = 0;
                    minute++;
                }
                second++;
                final String stringSecond = ("" + second).length() == 1 ? "0" + second : "" + second;
                final String stringMinute = ("" + minute).length() == 1 ? "0" + minute : "" + minute;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        textViewCallTime.setText(stringMinute + " : " + stringSecond);
                    }
                });
            }
        }, 0, 1000);
    }

    class AudioEventListener implements android.media.AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }

    /**
     * True while RECORD_AUDIO is not granted; the answer flow and the permission result both
     * depend on this check.
     */
    private boolean permissionRequired() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With the permission missing, a runtime request is made only on API 23 and up, because
     * earlier releases grant it at install time. The code 1254 must match the case in
     * onRequestPermissionsResult. Once the permission is held, this only logs, and only when both
     * user name and callee are set.
     */
    private void preRequisite() {
        if (permissionRequired()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestPermissions( new String[]{Manifest.permission.RECORD_AUDIO}, 1254);

            }
        } else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(callee)) {

            Logger.error(TAG,"perform onclick answer in preRequisite");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_);

        Logger.error(TAG,"onCreate");

        ImageView betaImageView = findViewById(R.id.betaImageView);
        // The beta badge is shown only when a configuration exists and its showBeta flag is true;
        // a null configuration hides it.
        VoipConfiguration configuration = AppUtils.getVoipConfiguration();
        betaImageView.setVisibility(configuration != null && configuration.showBeta ? View.VISIBLE : View.GONE);

        // The connection callback reaches the main thread only after onCreate has returned, so the
        // views and the autoReceive, callType and notification fields set further down are already
        // in place when it runs.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Logger.error(TAG, "voipservice instance");
                binder = (VoipService.MyBinder) service;
                voipService = binder.getVoipService();
                // A screen reopened from recents is being redirected to the splash screen, so it
                // does not attach itself as the service callback.
                if (wasLaunchedFromRecents())
                    return;
                voipService.setCallback(VoipActivity.this);
                // An incoming call already pending in the service is shown right away and, if
                // autoReceive was requested, answered by simulating a press on the answer button.
                if (voipService.getCallEvent() != null && voipService.getCallEvent() == SipController.CallEvent.INCOMING_CALL) {
                    callState = CallState.INCOMING_CALL;
                    updateUiOnEvent(voipService.getCallEvent().name());
                    if (autoReceive)
                        imgAnswer.performClick();
                } else if (callType == CALL_TYPE.VOICE_OUTGOING && voipService.getRegistrationEvent() != null && voipService.getRegistrationEvent() == SipController.RegistrationEvent.REGISTERED) {
                    System.out.println(voipService.getCallEvent() == null ? "voipService getCallEvent is null" : "voipService getCallEvent is not null");
                    if (voipService.getCallEvent() != null)
                        updateUiOnEvent(voipService.getCallEvent().name());
                    else updateUiOnEvent(voipService.getRegistrationEvent().name());
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Logger.debug(TAG,"onServiceDisconnected" + className);
            }
        };
        // Binding happens even on the recents path, so onDestroy can always unbind the same
        // serviceConnection.
        try {
            bindService(new Intent(this, VoipService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.logException(e);
        }
        activityActive = true;
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY marks a relaunch from recents; in that case the
        // screen sends the user to the splash screen and closes without setting up any views or
        // sensors.
        if (wasLaunchedFromRecents()) {
            startActivity(new Intent(this, DoorSplashScreen.class));
            finishActivity();
        } else {
            AudioFocusManager.getInstance().requestFocus(this);
            // These window flags let the call screen wake the device, stay lit and appear over the
            // lock screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            );
            imgMute = findViewById(R.id.imgMute);
            imgMute.setOnClickListener(this);

            imgLoudSpeaker = findViewById(R.id.imgLoudSpeaker);

            textViewCallTime = findViewById(R.id.textViewCallTime);
            imgAnswer = findViewById(R.id.imgAnswer);

            imgReject = findViewById(R.id.imgReject);

            textViewCallerName = findViewById(R.id.tvUserName);
            textViewCallerShortName = findViewById(R.id.tvUser);
            textViewFlatName = findViewById(R.id.textViewFlatName);

            imgAnswer.setOnClickListener(this);
            imgReject.setOnClickListener(this);

            userProfilePic = findViewById(R.id.imgUserPic);

            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mProximity = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY);

            imgLoudSpeaker.setOnClickListener(this);

            // If the reflective lookup throws for any reason, the error is swallowed and field
            // keeps its initial value, so newWakeLock below always receives a level.
            try {
                Field f = PowerManager.class
                        .getClass()
                        .getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
                field = f.getInt(null);
            } catch (Throwable ignored) {
            }
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(field, getLocalClassName());

            Intent intent = getIntent();
            // Any exception while reading the extras is logged, and the extras after the failing
            // one are skipped.
            try {
                if (intent != null) {
                    // The user name and callee are kept only when they are present and non-blank
                    // after trimming; otherwise they stay null, and the answer button re-runs
                    // preRequisite.
                    if (intent.hasExtra(VoipActivity.INTENT_DATA.USERNAME.name()) && intent.getStringExtra(VoipActivity.INTENT_DATA.USERNAME.name()).trim().length() > 0)
                        username = intent.getStringExtra(VoipActivity.INTENT_DATA.USERNAME.name());
                    if (intent.hasExtra(VoipActivity.INTENT_DATA.CALLEE.name()) && intent.getStringExtra(VoipActivity.INTENT_DATA.CALLEE.name()).trim().length() > 0)
                        callee = intent.getStringExtra(VoipActivity.INTENT_DATA.CALLEE.name());
                    if (intent.hasExtra("receive") && intent.getBooleanExtra("receive", false)) {
                        autoReceive = true;
                    }

                    if (intent.hasExtra("model")) {
                        notificationModel = intent.getParcelableExtra("model");
                        if (notificationModel != null && !TextUtils.isEmpty(notificationModel.getSourceUserName())) {
                            textViewCallerName.setText(notificationModel.getSourceUserName());
                            // The short name is the first character of the caller's name. It is
                            // hidden whenever a profile picture URL is present, because the image
                            // takes its place.
                            textViewCallerShortName.setText(notificationModel.getSourceUserName().substring(0, 1));
                            if (notificationModel.getSourceProfilePic() != null) {
                                Glide.with(this)
                                        .load(notificationModel.getSourceProfilePic())
                                        .apply(new RequestOptions()
                                                .placeholder(R.drawable.ic_services_profile_placeholder)
                                                .error(R.drawable.ic_services_profile_placeholder)
                                                .dontAnimate()).into(userProfilePic);
                                textViewCallerShortName.setVisibility(View.GONE);
                            }
                            if (notificationModel.getSourceFlatName() != null)
                                textViewFlatName.setText(notificationModel.getSourceFlatName());

                        }
                    }
                    if (intent.hasExtra("callType")) {
                        String receivedCallType = intent.getStringExtra("callType");
                        // Any callType value other than VOICE_INCOMING, compared
                        // case-insensitively, is treated as outgoing. With no callType extra at
                        // all, callType stays null.
                        if (receivedCallType != null && receivedCallType.equalsIgnoreCase(CALL_TYPE.VOICE_INCOMING.name())) {
                            callType = CALL_TYPE.VOICE_INCOMING;
                        } else {
                            callType = CALL_TYPE.VOICE_OUTGOING;
                        }
                    }

                    if (intent.hasExtra("uniqueCode")) {
                        // A notificationId of 0, the default, means there is no notification for
                        // clearNotification to cancel.
                        notificationId = intent.getIntExtra("uniqueCode", 0);
                    }

                    if (intent.hasExtra("sourceApartmentName")) {
                        sourceApartmentName = intent.getStringExtra("sourceApartmentName");
                    }
                    if (intent.hasExtra("sourceApartmentId")) {
                        sourceApartmentId = intent.getStringExtra("sourceApartmentId");
                    }

                    // Read after the model, so destApartmentName overwrites any flat name taken
                    // from the notification model.
                    if (intent.hasExtra("destApartmentName")) {
                        destApartmentName = intent.getStringExtra("destApartmentName");
                        textViewFlatName.setText(destApartmentName);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            preRequisite();
        }
    }

    /**
     * Raises STREAM_MUSIC to 90% of its maximum, rounded down, when it is below that. For example,
     * a maximum of 15 gives (int) 13.5 = 13, so a current volume of 10 is set to 13 and 14 is left
     * alone. The flags value 0 means no volume UI is shown.
     */
    private void setVolumeIfLow() {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume =
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int requiredVolume = (int) (maxVolume * .90f);
        if (currentVolume < requiredVolume) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    requiredVolume,
                    0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1254: {
                // Permission granted: preRequisite now takes its logging branch, and a press made
                // on the answer button while the permission was missing is replayed.
                if (!permissionRequired()) {
                    preRequisite();
                    if (answerPending)
                        imgAnswer.performClick();
                } else if (requestCode == 1254) {
                    AppUtils.getInstance().showToast("Mic permission required to make call.", com.garroro.VoipActivity.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When no rationale should be shown, the dialog is opened with the
                        // "denied" argument; otherwise the screen just closes.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                            PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("bundle_key", "denied");
                            bundle.putString("bundleTitleKey", "permission_voice");
                            permissionDialogFragment.setArguments(bundle);
                            permissionDialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                        } else
                            finishActivity();
                    }
                }
                break;
            }
        }
    }

    /**
     * Mute and speaker are enabled only once a call is accepted, because their handlers act on the
     * audioManager that setupAudioManager creates.
     */
    private void enableMicSpeakerButton() {
        imgLoudSpeaker.setEnabled(true);
        imgMute.setEnabled(true);
    }

    private void stopService() {
        this.stopService(new Intent(this, VoipService.class));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        Logger.error(TAG,"onDestroy()");

        // All cleanup shares one try block, so an exception in an early step skips the steps after
        // it, including the unbind.
        try {
            VoipEvents.sendEvent(VoipEvents.CALL_ACTIVITY_DESTROYED);
            activityActive = false;

            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            // audioManager is non-null only if setupAudioManager ran, so mic mute and audio mode
            // are restored only for calls that reached the audio stage.
            if (audioManager != null) {
                audioManager.setMicrophoneMute(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.unloadSoundEffects();
                audioManager = null;
            }

            if (wakeLock != null) {
                // Released only if held, since the proximity sensor may have left it released
                // already.
                if (wakeLock.isHeld())
                    wakeLock.release();
            }
            AudioFocusManager.getInstance().abandonFocus(this);
            clearNotification();
            SettingsContentObserver.setServiceRunning(false);
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cancels the notification both through NotificationManagerCompat under the "tag_GENERIC" tag
     * and through the messaging service helper. It runs from onResume, after answering and on
     * destroy.
     */
    private void clearNotification() {
        if (notificationId != 0) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel("tag_GENERIC", notificationId);
            DoorFirebaseMessagingService.cancelNotification(DoorAppController.getInstance(), "", notificationId);
        }
    }

    /**
     * Tests the single FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY bit of the launching intent's flags.
     */
    protected boolean wasLaunchedFromRecents() {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
    }

    private void finishActivity() {
        finish();
    }

    public static boolean isActivityActive() {
        return activityActive;
    }

    @Override
    public void onAudioFocusChange(int status) {
    }

    /**
     * Service callbacks and onServiceConnected both end up here. The switch is posted to
     * uiHandler, so it always runs on the main thread whichever thread sent the event. Names with
     * no case leave the screen unchanged.
     */
    private void updateUiOnEvent(final String event) {

        Logger.error(TAG,"updateUiOnEvent : " + event + " :: " + "callState" + (callState != null ? callState.name() : "null"));
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.error("EVENT NAME", event);

                switch (event) {

                    case "CALL_RINGING":

                        textViewCallTime.setText("Ringing..");
                        if(callType == CALL_TYPE.VOICE_OUTGOING){

                            CallerTune.getInstance().playNormalTone();

                        }

                        break;

                    // For an outgoing call, registration sets callState to REGISTERED before
                    // simulating an answer press, so onClick reaches the makeCall branch. A null
                    // callType only records the state.
                    case "REGISTERED":

                        if (callType == CALL_TYPE.VOICE_OUTGOING) {

                            CallerTune.getInstance().playBeepTone();

                            callState = CallState.REGISTERED;

                            textViewCallTime.setText("Calling..");

                            imgAnswer.performClick();

                            CallerTune.getInstance().playBeepTone();
                        } else if (callType == CALL_TYPE.VOICE_INCOMING) {

                            textViewCallTime.setText("Incoming Voice Call");
                        } else {
                            callState = CallState.REGISTERED;
                        }

                        break;

                    // The event name is matched exactly as spelled. Registration failure and call
                    // termination both unregister, stop the service and close the screen.
                    case "REGISTRED_FAILED":
                    case "TERMINATE_CALL":

                        CallerTune.getInstance().stopTone();

                        voipService.unregister();
                        stopService();
                        finishActivity();

                        break;

                    // Acceptance starts the timer and enables mute and speaker; setupAudioManager
                    // runs last, so those buttons work from here on.
                    case "CALL_ACCEPTED":

                        CallerTune.getInstance().stopTone();
                        textViewCallTime.setText("On Call");
                        imgAnswer.setVisibility(View.GONE);

                        startCallTimer();
                        enableMicSpeakerButton();
                        setupAudioManager();
                        break;

                    case "INCOMING_CALL":

                        callState = CallState.INCOMING_CALL;
                        textViewCallTime.setText("Incoming Voice Call");
                        imgAnswer.setVisibility(View.VISIBLE);


                        break;

                }
            }
        });
    }

    @Override
    public void onCallEvent(String event) {
        updateUiOnEvent(event);
    }

    /**
     * The AudioManager is created lazily and kept, and its non-null value is what turns on the
     * mute, speaker and volume-key handling. Voice call focus is requested with AUDIOFOCUS_GAIN;
     * only if it is granted does the mode switch to communication and Bluetooth SCO start.
     * setVolumeIfLow runs in either case.
     */
    private void setupAudioManager() {

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        int result = audioManager.requestAudioFocus(audioEventListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            // The music stream is set using the voice call stream's maximum as its value.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            Logger.error(TAG,"Audio Mode : " + audioManager.getMode());

        } else Logger.error(TAG,"Audio Mode : Could not get");
        setVolumeIfLow();
    }


    @Override
    public void onClick(View view) {
        Logger.error(TAG,"onClick : " + callState);
        switch (view.getId()) {

            case R.id.imgAnswer:

                VoipEvents.sendEvent(VoipEvents.CALL_RECEIVED_CLICKED);
                // Missing identifiers or a missing mic permission re-trigger the prerequisite
                // steps. Without mic permission the click stops here and goes on once the
                // permission is granted; otherwise it falls through to the state checks below.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(callee) || permissionRequired()) {
                    preRequisite();
                    answerPending = permissionRequired();
                    if (answerPending)
                        return;
                }

                // An IDLE state means no registration or incoming call yet, so the press does
                // nothing.
                if (callState == CallState.IDLE) {
                    return;
                } else if (callState == CallState.REGISTERED && callType == CALL_TYPE.VOICE_OUTGOING) {
                    setupAudioManager();
                    voipService.makeCall();

                } else if (callState == CallState.INCOMING_CALL) {

                    // setupAudioManager runs first, so audioManager is non-null for the
                    // speakerphone check below.
                    setupAudioManager();
                    voipService.answerCall();

                    clearNotification();
                    // An answered call starts on the earpiece or Bluetooth headset rather than the
                    // loudspeaker.
                    if (audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(false);
                        audioManager.startBluetoothSco();
                    }
                    Logger.error(TAG,"imgAnswer clicked");
                    RingtonePlayer.getInstance().stopRingtone();

                }
                break;

            case R.id.imgLoudSpeaker:

                // The speaker toggle does nothing until setupAudioManager has run. Each branch
                // flips speakerphone and swaps the icon and tints, so the button always shows the
                // new state.
                if(audioManager != null) {

                    if (audioManager.isSpeakerphoneOn()) {
                        VoipEvents.sendEvent(VoipEvents.CALL_SPEAKER_OFF_CLICKED);

                        audioManager.setSpeakerphoneOn(false);
                        imgLoudSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                        imgLoudSpeaker.setBackgroundTintList(getResources().getColorStateList(R.color.color_4d4d4d));
                        ImageViewCompat.setImageTintList(imgLoudSpeaker, ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
                    } else {
                        VoipEvents.sendEvent(VoipEvents.CALL_SPEAKER_ON_CLICKED);
                        audioManager.setSpeakerphoneOn(true);
                        imgLoudSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                        imgLoudSpeaker.setBackgroundTintList(getResources().getColorStateList(android.R.color.white));
                        ImageViewCompat.setImageTintList(imgLoudSpeaker, ColorStateList.valueOf(getResources().getColor(android.R.color.black)));
                    }

                }

                break;


            case R.id.imgMute:

                // Like the speaker toggle, mute works only after audio setup. Unmuting also
                // restarts Bluetooth SCO.
                if(audioManager != null) {
                    if (audioManager.isMicrophoneMute()) {
                        VoipEvents.sendEvent(VoipEvents.CALL_UNMUTE_CLICKED);
                        audioManager.setMicrophoneMute(false);
                        audioManager.startBluetoothSco();
                        imgMute.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_black_24dp));
                        imgMute.setBackgroundTintList(getResources().getColorStateList(R.color.color_4d4d4d));
                        ImageViewCompat.setImageTintList(imgMute, ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
                    } else {
                        VoipEvents.sendEvent(VoipEvents.CALL_MUTE_CLICKED);
                        audioManager.setMicrophoneMute(true);
                        imgMute.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_off_black_24dp));
                        imgMute.setBackgroundTintList(getResources().getColorStateList(android.R.color.white));
                        ImageViewCompat.setImageTintList(imgMute, ColorStateList.valueOf(getResources().getColor(android.R.color.black)));
                    }
                }

                break;


            case R.id.imgReject:
                VoipEvents.sendEvent(VoipEvents.CALL_END_CLICKED);
                // For IN_CALL and INCOMING_CALL the service is told to end the call but the screen
                // stays open. CONNECTED and REGISTERED also unregister and close. IDLE closes,
                // unregistering only if the service is already bound.
                if (callState == CallState.IN_CALL) {
                    voipService.endCall();
                } else if (callState == CallState.INCOMING_CALL) {
                    voipService.endCall();

                }else if(callState == CallState.CONNECTED || callState  == CallState.REGISTERED){
                    voipService.endCall();
                    voipService.unregister();
                    finishActivity();
                } else if (callState == CallState.IDLE) {
                    if (voipService != null)
                        voipService.unregister();
                    finishActivity();

                }
                Logger.error(TAG,"imgReject clicked");
                // The ringtone is stopped on every reject press, whatever the state.
                RingtonePlayer.getInstance().stopRingtone();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Once call audio is set up, both volume keys adjust STREAM_MUSIC with the system volume
        // UI and return false. Before that, every key falls through to the default handling.
        if (audioManager != null) {
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                Logger.error(TAG,"mode = " + audio.getMode());
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return false;

            } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                Logger.error(TAG,"mode = " + audio.getMode());
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty so the back key cannot leave the call screen; it closes only through the buttons,
     * service events or bus messages.
     */
    @Override
    public void onBackPressed() {
    }

    @Override

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.error(TAG,"onNewIntent()");
        // A new intent asking to receive only auto-answers when the screen is already showing an
        // incoming call.
        if (intent != null && intent.hasExtra("receive") && intent.getBooleanExtra("receive", false) && callType == CALL_TYPE.VOICE_INCOMING) {
            autoReceive = true;
            imgAnswer.performClick();
        }
    }


    private enum INPUT_TYPE {
        USERNAME,
        CALLEE
    }

    /**
     * Runs on the main thread and only while the activity is registered with the bus, between
     * onStart and onStop. Status CLOSE_ACTIVITY_BROADCAST or 5648 closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response mResponse) {
        try {
            Logger.error(TAG,"onMessageEvent : " + mResponse.getSts());
            if (mResponse.getSts() == CLOSE_ACTIVITY_BROADCAST) {
                finishActivity();
            } else if (mResponse.getSts() == 5648) {
                finishActivity();
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void userRegistered(String registrationEvent) {
        updateUiOnEvent(registrationEvent);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading of 0 counts as near and acquires the wake lock; a reading of 5 counts as
            // far and releases it.
            if (event.values[0] >= -SENSOR_SENSITIVITY &&
                    event.values[0] <= SENSOR_SENSITIVITY) {
                // near
                toggleDisplayLight(true);
            } else {
                // far
                toggleDisplayLight(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Held and released only through these isHeld checks, so repeated sensor events neither
     * acquire twice nor release a lock that is not held.
     */
    private void toggleDisplayLight(boolean turnOff) {
        if (turnOff) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    protected void onStart() {
        // Registration is paired with onStop. An exception, for example from a sensor manager
        // never set on the recents path, is logged instead of thrown.
        try {
            super.onStart();
            mSensorManager.registerListener(this, mProximity,
                    SensorManager.SENSOR_DELAY_NORMAL);
            EventBus.getDefault().register(this);


        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Logger.error(TAG,"onStop()");
            mSensorManager.unregisterListener(this);
            EventBus.getDefault().unregister(this);


        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing on every resume removes the call notification whenever the screen comes back to
        // the foreground.
        clearNotification();
    }
}
