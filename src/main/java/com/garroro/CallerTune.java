/*
 * Loops one of two alert tones on a single shared MediaPlayer, after raising the voice-call stream
 * to its maximum volume. The instance is created eagerly, so the constructor runs when the class
 * loads. It caches the application context and AudioManager and creates a first player from the
 * bundled beep resource, which lets the play methods query isPlaying on their first call. Each
 * play method picks a user-chosen file named by a stored preference, or falls back to a bundled
 * raw resource, then builds a new player, releases the old one and swaps it in. stopTone halts and
 * re-prepares whatever player is current.
 */
package com.garroro;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.Logger;

import java.io.File;
import java.io.IOException;

/**
 * {@link com.garroro.CallerTune} plays the beep and ringing tones through the MediaPlayer
 */
public class CallerTune {

    private static final CallerTune ourInstance = new CallerTune();
    /**
     * Shared by both play methods and stopTone; each successful play replaces it with a new player
     * after releasing the previous one.
     */
    private static MediaPlayer mediaPlayer;
    private static Context context;
    private static final String TAG = "CallerTune";
    private static AudioManager manager;

    private CallerTune() {
        context = DoorAppController.getInstance();
        // Points at the packaged raw beep resource, the same URI form playBeepTone uses as its
        // fallback.
        Uri notificationSound = Uri.parse("android.resource://" + DoorAppController.getInstance()
                .getApplicationContext().getPackageName() + "/raw/beep_beep");
        // MediaPlayer.create returns an already prepared player, or null if the source cannot be
        // opened.
        mediaPlayer = MediaPlayer.create(context.getApplicationContext(), notificationSound);
        manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized CallerTune getInstance() {
        return ourInstance;
    }

    public void playBeepTone() {
        try {
            // The last argument is 0, meaning no flags, so the volume change happens without
            // showing any volume UI.
            manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, manager.getStreamMaxVolume(AudioManager
                    .STREAM_VOICE_CALL), 0);
            // A tone that is already sounding is stopped and re-prepared before it is replaced,
            // because a MediaPlayer needs prepare after stop before it can start again.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.prepare();
            }
            // The file lives under the app's files directory in db/ringtone and is named by
            // pref_beep_tone; if no such file exists, the bundled beep is played instead.
            File ringtoneFile = new File(DoorAppController.getInstance().getFilesDir() + "/db/ringtone",
                    PreferenceStore.getInstance().getString(DoorAppController.getInstance(), "pref_beep_tone", ""));
            Uri notificationSound;
            if (ringtoneFile.exists()) {
                notificationSound = Uri.fromFile(ringtoneFile);
            } else {
                notificationSound = Uri.parse("android.resource://" + DoorAppController.getInstance()
                        .getApplicationContext().getPackageName() + "/raw/beep_beep");
            }
            MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), notificationSound);
            // If the new source cannot be opened, the current player stays in place and nothing
            // new plays.
            if (player == null) {
                return;
            }
            // The old player is released only after its replacement exists, so the field never
            // holds a released player.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = player;
            mediaPlayer.start();
            // Looping keeps the tone repeating until stopTone is called.
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, manager.getStreamMaxVolume
                            (AudioManager.STREAM_VOICE_CALL), 0);
                }
            });
        } catch (IOException e) {
            // Reached when prepare throws an IOException while stopping a tone that was already
            // playing.
            mediaPlayer.stop();
            Logger.logException(e);
        }
    }

    /**
     * Follows the same flow as playBeepTone, but reads pref_ringing_tone and falls back to the
     * bundled caller_tune resource.
     */
    public void playNormalTone() {
        try {
            manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, manager.getStreamMaxVolume(AudioManager
                    .STREAM_VOICE_CALL), 0);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.prepare();
            }
            File ringtoneFile = new File(DoorAppController.getInstance().getFilesDir() + "/db/ringtone",
                    PreferenceStore.getInstance().getString(DoorAppController.getInstance(), "pref_ringing_tone", ""));
            Uri notificationSound;
            if (ringtoneFile.exists()) {
                notificationSound = Uri.fromFile(ringtoneFile);
            } else {
                notificationSound = Uri.parse("android.resource://" + DoorAppController.getInstance()
                        .getApplicationContext().getPackageName() + "/raw/caller_tune");
            }
            MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), notificationSound);
            if (player == null) {
                return;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = player;
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, manager.getStreamMaxVolume
                            (AudioManager.STREAM_VOICE_CALL), 0);
                }
            });
        } catch (IOException e) {
            mediaPlayer.stop();
            Logger.logException(e);
        }
    }


    /**
     * Stops and re-prepares the player rather than releasing it, so it stays valid for the
     * isPlaying check and release in a later play call; it does nothing when no tone is playing.
     */
    public synchronized void stopTone() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.stop();
                mediaPlayer.prepare();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }


}
