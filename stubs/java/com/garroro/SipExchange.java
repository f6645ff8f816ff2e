package com.garroro;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SIP server (part of the SipController stand-in): an in-process switch holding
 * the registered users and the calls between them. A party that is not registered on this device
 * is the remote end: a test plays it through ring/answerAsRemote/hangUpAsRemote/callFromRemote.
 */
public class SipExchange {

    public static final class Call {
        public final String id, caller, callee;
        public String state = "INVITED";
        public String reason;

        Call(String id, String caller, String callee) {
            this.id = id; this.caller = caller; this.callee = callee;
        }
    }

    private static SipExchange instance;
    private final Map<String, SipController> registered = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();

    public static synchronized SipExchange get() {
        if (instance == null) instance = new SipExchange();
        return instance;
    }

    /** Forgets every registration and call, and the engine with its listeners (between tests). */
    public synchronized void reset() {
        registered.clear();
        calls.clear();
        SipController.drop();
    }

    public synchronized boolean isRegistered(String user) {
        return registered.containsKey(user);
    }

    public synchronized Call getCall(String callId) {
        return calls.get(callId);
    }

    /** The last call that involves this user, or null. */
    public synchronized Call lastCallOf(String user) {
        Call last = null;
        for (Call c : calls.values()) if (user.equals(c.caller) || user.equals(c.callee)) last = c;
        return last;
    }

    synchronized void register(String user, SipController endpoint) {
        registered.put(user, endpoint);
        for (Call c : calls.values()) {
            if (user.equals(c.callee) && "INVITED".equals(c.state)) deliverInvite(c);
        }
    }

    synchronized void unregister(String user, SipController endpoint) {
        if (registered.get(user) == endpoint) registered.remove(user);
    }

    synchronized String invite(String caller, String callee) {
        Call c = new Call(UUID.randomUUID().toString(), caller, callee);
        calls.put(c.id, c);
        if (registered.containsKey(callee)) deliverInvite(c);
        return c.id;
    }

    private void deliverInvite(Call c) {
        c.state = "RINGING";
        registered.get(c.callee).callEvent(SipController.CallEvent.INCOMING_CALL, c.caller, c.id);
        SipController caller = registered.get(c.caller);
        if (caller != null) caller.callEvent(SipController.CallEvent.CALL_RINGING, c.callee, c.id);
    }

    synchronized void accept(String callId) {
        Call c = calls.get(callId);
        if (c == null || !"RINGING".equals(c.state)) return;
        c.state = "ACCEPTED";
        tell(c, SipController.CallEvent.CALL_ACCEPTED, null);
    }

    /** Ends a live call; false when there is none under this id. */
    synchronized boolean bye(String callId, String reason) {
        Call c = calls.get(callId);
        if (c == null || "ENDED".equals(c.state)) return false;
        c.state = "ENDED";
        c.reason = reason;
        tell(c, SipController.CallEvent.TERMINATE_CALL, reason);
        return true;
    }

    private void tell(Call c, SipController.CallEvent event, String reason) {
        // A hang-up carries its reason after the call id, where VoipService looks for it.
        String id = reason == null ? c.id : c.id + " " + reason;
        SipController a = registered.get(c.caller), b = registered.get(c.callee);
        if (a != null) a.callEvent(event, c.callee, id);
        if (b != null && b != a) b.callEvent(event, c.caller, id);
    }

    // The remote end, played by a test.

    /** The remote callee's phone rings. */
    public synchronized void ring(String callId) {
        Call c = calls.get(callId);
        if (c == null || !"INVITED".equals(c.state)) return;
        c.state = "RINGING";
        SipController caller = registered.get(c.caller);
        if (caller != null) caller.callEvent(SipController.CallEvent.CALL_RINGING, c.callee, c.id);
    }

    public void answerAsRemote(String callId) {
        accept(callId);
    }

    public boolean hangUpAsRemote(String callId, String reason) {
        return bye(callId, reason);
    }

    /** A remote user calls a user of this device; delivered now or when the callee registers. */
    public synchronized String callFromRemote(String caller, String callee) {
        return invite(caller, callee);
    }
}
