/*
 * Plays the device's default ringtone on a loop together with a repeating vibration, and stops
 * both on demand. One MediaPlayer and one Vibrator are created lazily by getInstance from the
 * application controller and shared by playRingtone and stopRingtone. Audio starts only in normal
 * ringer mode outside a call, while vibration starts in every mode. stopRingtone also clears the
 * SettingsContentObserver running flag.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.audio.SettingsContentObserver;

public class RingtonePlayer {
    private static RingtonePlayer instance;
    private static MediaPlayer mediaPlayer;
    private static Vibrator vibrator;
    private RingtonePlayer(){

    }

    public static RingtonePlayer getInstance(){
        try {
            // Setup happens only once. If it throws, the exception is only logged, and the
            // instance may exist with a player but no vibrator.
            if (instance == null) {
                instance = new RingtonePlayer();
                mediaPlayer = new MediaPlayer();
                AudioManager manager=(AudioManager) DoorAppController.getInstance().getSystemService(Context.AUDIO_SERVICE);
                // The ring stream is chosen only when ring volume is non-zero at creation time.
                // Otherwise the player keeps its default stream for as long as the process lives.
                if(manager.getStreamVolume(AudioManager.STREAM_RING)!=0) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    mediaPlayer.setLooping(true);

                }
                if(vibrator==null){
                    vibrator = (Vibrator) DoorAppController.getInstance().getSystemService(Context.VIBRATOR_SERVICE);

                }

            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return instance;
    }

    /**
     * Alternates off and on durations in milliseconds: start at once, vibrate 100, pause 1000,
     * vibrate 1000, pause 1000, vibrate 1000, pause 1000.
     */
    private static final long[] DEFAULT_VIBRATE_PATTERN = {0, 100, 1000, 1000, 1000, 1000, 1000};

    synchronized public void playRingtone(){
        try {
            if (mediaPlayer!=null) {
                // stop the ringtone first if it is already playing
                if (mediaPlayer.isPlaying()) {
                    // This stop also cancels vibration and clears the observer flag, and both
                    // start again below.
                    stopRingtone();
                    Logger.error("CallRingtoneWrapper", "play ringtone stop");
                }
                    // Index 0 repeats the pattern from its start until vibrator.cancel() runs in
                    // stopRingtone.
                    final int REPEAT_INDEFINITELY = 0;
                    vibrator.vibrate(DEFAULT_VIBRATE_PATTERN, REPEAT_INDEFINITELY,
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build());

                    // reset puts the player back to idle, so a new data source can be set after an
                    // earlier play or stop. prepare then loads the source synchronously before
                    // start.
                    mediaPlayer.reset();
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    mediaPlayer.setDataSource(DoorAppController.getInstance(), notification);
                    //Prepare player to play
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                    android.media.AudioManager am = (android.media.AudioManager) DoorAppController.getInstance().getSystemService(Context.AUDIO_SERVICE);
                    switch (am.getRingerMode()) {
                        case android.media.AudioManager.RINGER_MODE_SILENT:
                            Logger.info("MyApp","Silent mode");
                            break;
                        case android.media.AudioManager.RINGER_MODE_VIBRATE:
                            Logger.info("MyApp","Vibrate mode");
                            break;
                        case android.media.AudioManager.RINGER_MODE_NORMAL:
                            Logger.info("MyApp","Normal mode");
                            // Even in normal mode, audio is held back while a call is in progress,
                            // and vibration has already started regardless.
                            if(am.getMode()!=AudioManager.MODE_IN_CALL) {
                                mediaPlayer.start();
                            }
                            break;
                    }
            }
            }catch (Exception ex){
                Logger.logException(ex);
                mediaPlayer.start();
            }
    }
    /**
     * Stops audio and vibration separately. A later playRingtone works again because it resets and
     * prepares the player.
     */
    public void stopRingtone()
    {
        Logger.error("CallRingtoneWrapper", "stopRingtone()");
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            Logger.error("CallRingtoneWrapper", "stopping Ringtone()");
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        SettingsContentObserver.setServiceRunning(false);
    }
}
