/*
 * Owns at most one MediaPlayer at a time through a lazily created singleton. setVolume stores a
 * level and plays a one-shot sample of the default ringtone. playRingtoneForNotification loops the
 * default alarm tone at the stored level. Both first call stopRingtone, so two sounds never
 * overlap. Levels are percentages, turned into MediaPlayer's 0 to 1 gain on the alarm stream.
 */
package com.app.nobrokerhood.app;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.utilities.Logger;

/**
 * The ring of a visitor-approval alert: the level the resident picks in the notification settings
 * (stored as a share of the alarm stream's volume) and the player that a call to stopRingtone silences.
 */
public class RingtonePlayer {
    /**
     * Preset levels, in percent.
     */
    public static final int lowVolume = 30;
    public static final int mediumVolume = 60;
    public static final int maxVolume = 100;
    private static final String VOLUME_KEY = "approval_ring_volume";
    private static RingtonePlayer instance;
    private MediaPlayer mediaPlayer;

    private RingtonePlayer() {
    }

    public static synchronized RingtonePlayer getInstance() {
        if (instance == null) instance = new RingtonePlayer();
        return instance;
    }

    public int getApprovalVolume() {
        // Falls back to maxVolume (100) when nothing has been stored yet.
        return PreferenceStore.getInstance().getInt(DoorAppController.getInstance(), VOLUME_KEY, maxVolume);
    }

    /** Stores the level and plays a short sample of the ring at it. */
    public void setVolume(int volume) {
        PreferenceStore.getInstance().putInt(DoorAppController.getInstance(), VOLUME_KEY, volume);
        // Releases any earlier player before a new one replaces the reference; otherwise the old
        // one would keep sounding with nothing left to stop it.
        stopRingtone();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setDataSource(DoorAppController.getInstance(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            // The percentage becomes a gain relative to the alarm stream's volume; for example, 60
            // gives 0.6f on both channels.
            mediaPlayer.setVolume(volume / 100f, volume / 100f);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void stopRingtone() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Set to null even when stop or release threw, so the next call starts clean.
            mediaPlayer = null;
        }
    }

    /** Rings the alarm tone in a loop at the stored approval level (the push dispatcher's NotificationSoundPlayer). */
    public synchronized void playRingtoneForNotification() {
        stopRingtone();
        try {
            int volume = getApprovalVolume();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setDataSource(DoorAppController.getInstance(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            // Looping means the alarm sounds until stopRingtone is called.
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(volume / 100f, volume / 100f);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
