/*
 * Holds one shared instance that asks for transient audio focus on the music stream, but only
 * while music is already playing, and later gives that focus back. requestFocus creates the focus
 * listener the first time it runs and keeps it. abandonFocus releases focus only if that listener
 * exists, so calling it before any requestFocus does nothing. The listener only logs focus changes
 * and does not pause or resume playback itself.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager {
    private static AudioFocusManager instance;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    private AudioFocusManager(){

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AudioFocusManager getInstance(){
        if(instance==null){
            instance=new AudioFocusManager();
        }
        return instance;
    }

    public void requestFocus(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for playback
        if(focusChangeListener==null){
            focusChangeListener=new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Logger.error("PlayPauseMusic", "onAudioFocusChange");
                }
            };
        }
        // No request is made when no music is active, though the listener has still been created
        // above.
        if (am.isMusicActive()) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(
                    focusChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void abandonFocus(Context context) {
        Logger.error("PlayPauseMusic", "playPausedMusic");
        // The listener is kept after focus is abandoned, so a later requestFocus reuses the same
        // object.
        if (focusChangeListener!=null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(focusChangeListener);
            Logger.error("PlayPauseMusic", "playPausedMusic success");
        }
    }
}
