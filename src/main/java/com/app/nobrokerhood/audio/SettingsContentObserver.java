/*
 * A started service that keeps a media session active so that volume-key presses stop the
 * ringtone. setServiceRunning starts or stops the service through the application controller.
 * onCreate builds the session, reports it as playing and routes its volume to a provider whose
 * every adjustment stops the ringtone. onDestroy releases the session.
 */
package com.app.nobrokerhood.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.VolumeProviderCompat;

import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.RingtonePlayer;
import com.app.nobrokerhood.utilities.Logger;

public class SettingsContentObserver extends Service {

    private MediaSessionCompat mediaSession;

    /**
     * Failures to start or stop are logged and swallowed, so the caller never sees an error;
     * starting a service that is already running does not create a second instance.
     */
    public static void setServiceRunning(boolean isRunning){
        try {
            if(isRunning)
                DoorAppController.getInstance().startService(new Intent(DoorAppController.getInstance(), SettingsContentObserver.class));
            else
                DoorAppController.getInstance().stopService(new Intent(DoorAppController.getInstance(), SettingsContentObserver.class));
        } catch (Exception e){
            Logger.logException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mediaSession = new MediaSessionCompat(this, "PlayerService");
        // Asks the session to receive media-button and transport-control events.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING,0,0);//you simulate a player which plays something.
        // Reporting a playing state makes the system treat this session as active playback.
        mediaSession.setPlaybackState(stateBuilder.build());

        // volume key presses reach this provider and stop the ringtone
        VolumeProviderCompat volumeProvider =
                new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_RELATIVE,
                /*max volume*/100,
                /*initial volume level*/50) {
                    @Override
                    public void onAdjustVolume(int direction) {
                        // Every direction, including zero, stops the ringtone, and the provider's
                        // level is not changed here.
                        Logger.error("SettingsContentObserver", "direction : " + direction);
                        RingtonePlayer.getInstance().stopRingtone();
                    }
                };

        // Remote playback sends volume changes to the provider instead of a system audio stream.
        mediaSession.setPlaybackToRemote(volumeProvider);
        mediaSession.setActive(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onCreate always runs before onDestroy, so mediaSession is set by the time it is released
        // here.
        mediaSession.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started and stopped.
        return null;
    }
}
