package com.garroro;

/**
 * Stand-in for the SIP engine module's settings bag (the engine itself can't be had here; see
 * SipController). Public fields as VoipService fills them.
 */
public class ServerSettings {
    public String username;
    public String password;
    public String domain;
    public String dnsServer;
    public String proxyServer;
    public String transport;
    public String mediaType;
    public String regTimer;
    /** Call-event details endpoint. */
    public String peerCallID;
    /** Endpoint that notifies the callee of a new call. */
    public String url;
    /** Endpoint(s) told of a hang-up; two are joined with "|". */
    public String disconnectUrl;
    /** JSON with the apartment details sent with each notification. */
    public String token;
    public String configPath;

    @Override
    public String toString() {
        return "ServerSettings{username=" + username + ", domain=" + domain + ", transport=" + transport
                + ", url=" + url + ", disconnectUrl=" + disconnectUrl + "}";
    }
}
