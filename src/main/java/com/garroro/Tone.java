/*
 * Plain holder for four tone URLs: ringtone, beep, disconnect and waiting tone. Each has a
 * matching getter and setter. There are no defaults or checks, so a getter returns null until its
 * setter is called, and any string is accepted as a URL.
 */
package com.garroro;

public class Tone {

    private String ringtoneUrl;
    private String beepToneUrl;
    private String disconnectToneUrl;
    private String waitingToneUrl;

    public String getBeepToneUrl() {
        return beepToneUrl;
    }

    public String getDisconnectToneUrl() {
        return disconnectToneUrl;
    }

    public String getRingtoneUrl() {
        return ringtoneUrl;
    }

    public String getWaitingToneUrl() {
        return waitingToneUrl;
    }

    public void setBeepToneUrl(String beepToneUrl) {
        this.beepToneUrl = beepToneUrl;
    }

    public void setDisconnectToneUrl(String disconnectToneUrl) {
        this.disconnectToneUrl = disconnectToneUrl;
    }

    public void setRingtoneUrl(String ringtoneUrl) {
        this.ringtoneUrl = ringtoneUrl;
    }

    public void setWaitingToneUrl(String waitingToneUrl) {
        this.waitingToneUrl = waitingToneUrl;
    }
}
