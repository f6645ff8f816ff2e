/*
 * Plays a video from the "video_url" intent extra in a VideoView that has the platform
 * MediaController attached. A buffering ProgressDialog is shown first and is dismissed when the
 * video is prepared or when it fails. onCreate must read the URL before setting up the view, since
 * setupVideoView passes the field to setVideoPath.
 */
package com.app.nobrokerhood.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.Logger;

public class PlayVideoActivity extends ScreenshotFeedbackActivity {

    private VideoView videoView;
    private String videoUrl;
    /**
     * Shown at creation and closed by dismissProgressDialog, from either the prepared callback or
     * the error callback.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        showBufferingDialog();
        readVideoUrl();
        setupVideoView();
    }


    private void setupVideoView() {
        videoView = (VideoView) findViewById(R.id.palyVideoView);
        videoView.setVideoPath(videoUrl);

        //Set the media controller buttons
        MediaController controller = new MediaController(this);
        // Anchoring places the controller over the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dismissProgressDialog();
                Logger.debug("palyVideoView", "Duration = " + videoView.getDuration());
            }
        });

        // start is called before preparation finishes; VideoView keeps the request and begins
        // playing once prepared.
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.verbose("palyVideoView", "oncompleted");
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.verbose("palyVideoView", "onError");
                dismissProgressDialog();
                // Returning false leaves the error unhandled, so VideoView goes on with its
                // default error handling.
                return false;
            }
        });
    }

    private void showBufferingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Buffering...");
        progressDialog.show();
    }

    private void readVideoUrl() {
        Intent intent  = getIntent();
        // Without the extra, videoUrl stays null.
        if(intent != null && intent.hasExtra("video_url")) {
            videoUrl = intent.getStringExtra("video_url");
        }
    }

    private void dismissProgressDialog() {
        // Any exception from dismissing is logged instead of reaching the player callback that
        // called this method.
        try {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch(Exception ex) {
           Logger.logException(ex);
        }
    }
}
