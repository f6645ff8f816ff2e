package com.garroro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SIP engine (the module's SipController) together with the SIP server and the
 * voice path, none of which can be had here. Registration, calls and their events run through
 * SipExchange, an in-process switch that plays the SIP server; the other party of a call is either
 * another registration on the switch or a test acting as the remote end through SipExchange.
 * No audio is carried. Like the engine, it tells the app backend of a new call (settings.url) and
 * of a hang-up (settings.disconnectUrl) and posts call events (settings.peerCallID), all with the
 * token JSON. Events reach the listeners on the main thread, as callbacks from the engine's thread
 * would be posted there.
 */
public class SipController {

    public enum CallEvent { INCOMING_CALL, CALL_PROGRESS, CALL_RINGING, CALL_ACCEPTED, TERMINATE_CALL }

    public enum RegistrationEvent { REGISTERED, REGISTRED_FAILED, UNREGISTERED }

    public enum ErrorType { NOT_INITIALISED, REGISTRATION, CALL }

    public interface OnCallEventListener { void onCallEvent(CallEvent event, String content, String callId); }

    public interface OnLogEventListener { void onLogEvent(String msg); }

    public interface OnErrorEventListener { void onErrorEvent(ErrorType error, String reason); }

    public interface OnRegistrationEventListener { void onRegistrationEvent(RegistrationEvent event, String code); }

    private static SipController instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnCallEventListener> callListeners = new ArrayList<>();
    private final List<OnLogEventListener> logListeners = new ArrayList<>();
    private final List<OnErrorEventListener> errorListeners = new ArrayList<>();
    private final List<OnRegistrationEventListener> registrationListeners = new ArrayList<>();
    private ServerSettings settings;
    private String registeredUser;

    public static synchronized SipController getInstance() {
        if (instance == null) instance = new SipController();
        return instance;
    }

    static synchronized void drop() {
        instance = null;
    }

    public void init(Context context, ServerSettings settings) {
        this.settings = settings;
        log("init " + settings);
    }

    public void updateSettings(ServerSettings settings) {
        this.settings = settings;
        log("updateSettings " + settings);
    }

    public ServerSettings getSettings() {
        return settings;
    }

    public String getRegisteredUser() {
        return registeredUser;
    }

    public void registerUser(String username, String password) {
        if (settings == null || settings.domain == null || settings.domain.isEmpty() || username == null || username.isEmpty()) {
            error(ErrorType.REGISTRATION, settings == null ? "not initialised" : "no server or user");
            registration(RegistrationEvent.REGISTRED_FAILED, "403");
            return;
        }
        registeredUser = username;
        SipExchange.get().register(username, this);
        registration(RegistrationEvent.REGISTERED, "200");
    }

    public void unregisterUser() {
        if (registeredUser == null) return;
        SipExchange.get().unregister(registeredUser, this);
        registeredUser = null;
    }

    /** Places a call through the switch; returns the call id. */
    public String makeCall(String callee) {
        if (registeredUser == null) {
            error(ErrorType.CALL, "not registered");
            return null;
        }
        String callId = SipExchange.get().invite(registeredUser, callee);
        post(settings.url, callId, "INITIATE");
        callEvent(CallEvent.CALL_PROGRESS, callee, callId);
        return callId;
    }

    public void answer(String callId) {
        SipExchange.get().accept(callId);
    }

    public void endCall(String callId, String reason) {
        if (SipExchange.get().bye(callId, reason) && settings != null && settings.disconnectUrl != null) {
            for (String url : settings.disconnectUrl.split("\\|")) post(url, callId, reason);
        }
    }

    /** The network changed: registrations are renewed. */
    public void networkChange() {
        if (registeredUser != null) registration(RegistrationEvent.REGISTERED, "200");
    }

    public void registerOnCallEventListener(OnCallEventListener l) { callListeners.add(l); }

    public void registerOnLogEventListener(OnLogEventListener l) { logListeners.add(l); }

    public void registerOnErrorEventListener(OnErrorEventListener l) { errorListeners.add(l); }

    public void registerOnRegistrationEventListener(OnRegistrationEventListener l) { registrationListeners.add(l); }

    /** Delivered by the switch. */
    void callEvent(final CallEvent event, final String content, final String callId) {
        if (settings != null && event != CallEvent.TERMINATE_CALL) post(settings.peerCallID, callId, event.name());
        main.post(() -> { for (OnCallEventListener l : new ArrayList<>(callListeners)) l.onCallEvent(event, content, callId); });
    }

    private void registration(final RegistrationEvent event, final String code) {
        main.post(() -> { for (OnRegistrationEventListener l : new ArrayList<>(registrationListeners)) l.onRegistrationEvent(event, code); });
    }

    private void error(final ErrorType type, final String reason) {
        main.post(() -> { for (OnErrorEventListener l : new ArrayList<>(errorListeners)) l.onErrorEvent(type, reason); });
    }

    private void log(String msg) {
        for (OnLogEventListener l : new ArrayList<>(logListeners)) l.onLogEvent(msg);
    }

    /** Posts {callId, event, token} to one of the backend endpoints, off the main thread. */
    private void post(final String url, final String callId, final String event) {
        if (url == null || !url.startsWith("http") || settings == null) return;
        final String token = settings.token;
        final String user = registeredUser;
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("callId", callId);
                body.put("event", event);
                body.put("username", user);
                body.put("token", token);
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes("UTF-8")); }
                log("posted " + event + " to " + url + ": " + c.getResponseCode());
                c.disconnect();
            } catch (Exception e) {
                log("post failed: " + e);
            }
        }).start();
    }
}
