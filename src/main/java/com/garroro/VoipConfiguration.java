/*
 * Holds the VoIP feature settings: on/off switches, server address, DNS, transport and media type
 * strings, a secret key, notification values, header and busy texts, and a registration timer.
 * Every field is public and also has a getter, and most have setters. No value is checked or
 * defaulted here, so unset strings are null and unset flags are false.
 */
package com.garroro;

import androidx.annotation.Keep;

@Keep
public class VoipConfiguration {

    public boolean enable;
    /**
     * enableResidentToGuardCall, showBeta and userBusyMessage have getters but no setters, so they
     * can be written only through these public fields.
     */
    public boolean enableResidentToGuardCall;
    public String serverIp;
    public String callEventUrl;
    public String secretKey;
    /**
     * transport and mediaType are free-form strings; nothing here restricts them to particular
     * values.
     */
    public String transport;
    public String mediaType;
    public String dns;
    public String initiateCallNotification;
    public String disconnectCallNotification;
    public String headerText;
    public boolean showHeader;
    public boolean showBeta;
    public String userBusyMessage;

    /**
     * The registration timer is kept as a string, not a number, so any reader must parse it and
     * handle null or non-numeric text itself.
     */
    public String regTimer;

    public String getCallEventUrl() {
        return callEventUrl;
    }

    public String getDisconnectCallNotification() {
        return disconnectCallNotification;
    }

    public String getDns() {
        return dns;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getInitiateCallNotification() {
        return initiateCallNotification;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getRegTimer() {
        return regTimer;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getTransport() {
        return transport;
    }

    public String getUserBusyMessage() {
        return userBusyMessage;
    }

    /**
     * Reads the master enable flag; it does not combine it with the other switches, which are read
     * separately.
     */
    public boolean isEnable() {
        return enable;
    }

    public boolean isEnableResidentToGuardCall() {
        return enableResidentToGuardCall;
    }

    public boolean isShowBeta() {
        return showBeta;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setCallEventUrl(String callEventUrl) {
        this.callEventUrl = callEventUrl;
    }

    public void setDisconnectCallNotification(String disconnectCallNotification) {
        this.disconnectCallNotification = disconnectCallNotification;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setInitiateCallNotification(String initiateCallNotification) {
        this.initiateCallNotification = initiateCallNotification;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setRegTimer(String regTimer) {
        this.regTimer = regTimer;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }
}
