/*
 * Plays one audio clip whose URL comes in the "issue_audio_url" intent extra, using an ExoPlayer
 * with a progressive media source, a custom play button, a seek bar and two time labels. onCreate
 * finds the header views first, then builds and prepares the player and only after that wires the
 * playback controls, so those control fields stay null when no URL is given. Playback state lives
 * in isPlaying and is changed through setPlaying, which the play button, the player listener,
 * onPause and onCreate call. While isPlaying holds, a Handler loop refreshes the seek bar and
 * labels once a second; onDestroy releases the player and nulls it, which ends that loop.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.doorcore.dialogs.LoadingDialogManager;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Formatter;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class PlayIssueAudioActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    /**
     * Built in preparePlayer only when the URL extra is present, and set back to null in
     * onDestroy; the refresh loop and onPause check it for null before use.
     */
    private SimpleExoPlayer player;
    private TextView titleView;
    private ImageView backButton;
    private ImageView closeButton;
    /**
     * Looked up in setupPlayButton, right after the player is built, so a non-null value means a
     * player was prepared.
     */
    private ImageView playButton;
    /**
     * Its range is in whole seconds, not milliseconds: max is duration / 1000 and progress is
     * position / 1000.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView durationView;
    /**
     * Created on first use in startProgressUpdates, on the thread that first calls it, and drives
     * the once-per-second refresh.
     */
    private Handler handler;
    /**
     * Holds the wanted play state rather than a value read back from the player; it gates the
     * refresh loop and picks the play or pause icon.
     */
    private boolean isPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.getInstance().setStatusBarColor(this, getResources().getColor(R.color.color_222222));
        setContentView(R.layout.activity_play_issue_audio);

        // findViews must run before bindClickListeners and applyTitleAndTint, which use the views
        // it sets.
        findViews();
        bindClickListeners();
        applyTitleAndTint();

        loadAudioFromIntent();

        // playButton only exists once the player was prepared; without an "issue_audio_url" extra
        // it is still null here and the click is skipped. When it is set, the click toggles isPlaying
        // from false to true, which also starts the progress updates.
        if (playButton != null) {
            playButton.performClick();
        }
    }


    /**
     * Only the header views are found here; the play button, seek bar and time labels are found in
     * setupControls, after a player exists.
     */
    private void findViews() {
        titleView = findViewById(R.id.txv_title);
        backButton = findViewById(R.id.moreImage);
        closeButton = findViewById(R.id.closeAudioPayImage);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void applyTitleAndTint() {
        titleView.setText(getString(R.string.title_play_audio_issue));
        // SRC_IN keeps the icon's shape and replaces its colours with text_color.
        backButton.setColorFilter(ContextCompat.getColor(this, R.color.text_color), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    private void loadAudioFromIntent() {
        Intent intent = getIntent();
        // Without the extra no player is built and the playback control fields stay null.
        if(intent != null && intent.hasExtra("issue_audio_url")) {
            Uri audioUri = Uri.parse(intent.getStringExtra("issue_audio_url"));
            preparePlayer(audioUri);
        }
    }

    /**
     * setupControls must run after the build, because setupSeekBar reads the player's duration.
     * With playWhenReady set, playback starts on its own once the player reaches STATE_READY.
     */
    private void preparePlayer( Uri audioUri) {
        TrackSelector trackSelector = new DefaultTrackSelector(this);
        LoadControl loadControl = new DefaultLoadControl();
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        String userAgent = Util.getUserAgent(this, "exoplayer2example");
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, null);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(audioUri));

        // The listener is attached before prepare, so the first buffering and ready states reach
        // it.
        player.addListener(playerListener);
        player.setMediaSource(audioSource);
        player.prepare();
        player.setPlayWhenReady(true);

        setupControls();
    }

    /**
     * Back only finishes; close stops the player first, then finishes with no enter animation and
     * a slide to the bottom.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.moreImage) {
            finish();
        } else if (view.getId() == R.id.closeAudioPayImage) {
            stopPlayer();
            finish();
            overridePendingTransition(0, R.anim.out_to_bottom);
        }
    }

    /**
     * Built when the activity object is constructed, so it is already set when preparePlayer adds
     * it. Apart from logging, only onPlayerStateChanged acts on events.
     */
    private Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Log.i("PlayIssueAudioActivity", "onTimelineChanged");
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            Log.i("PlayIssueAudioActivity", "onTracksChanged");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i("PlayIssueAudioActivity", "onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i("PlayIssueAudioActivity", "onPlayerStateChanged: playWhenReady = " + String.valueOf(playWhenReady)
                    + " playbackState = " + playbackState);

            switch (playbackState) {
                case ExoPlayer.STATE_ENDED:
                    Log.i("PlayIssueAudioActivity", "Playback ended!");
                    // The bar and the player both go back to 0 and isPlaying is cleared, so the
                    // next play click starts from the beginning and the refresh loop stops.
                    seekBar.setProgress(0);
                    PlayIssueAudioActivity.this.setPlaying(false);
                    player.seekTo(0);

                    break;
                case ExoPlayer.STATE_READY:
                    // Hides the dialog shown in STATE_BUFFERING; hide is called even if no dialog
                    // was shown.
                    LoadingDialogManager.getInstance().hide();

                    // Only a ready state that is meant to play sets isPlaying; a ready but paused
                    // state leaves it unchanged.
                    if (playWhenReady) {
                        PlayIssueAudioActivity.this.setPlaying(true);
                    }
                    long pos = player.getCurrentPosition();
                    Log.i("PlayIssueAudioActivity", "ExoPlayer ready! pos: " + pos
                            + " max: " + formatTime((int)player.getDuration() ));

                    // Runs on each ready state, so the labels and the seek bar max pick up the
                    // real duration once it is known.
                    startProgressUpdates();
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    Log.i("PlayIssueAudioActivity", "Playback buffering!");
                    // The dialog appears only while playback is wanted, so buffering while paused,
                    // for example after a seek, shows nothing.
                    if (playWhenReady) {
                        LoadingDialogManager.getInstance().show(getSupportFragmentManager(), "PlayIssueAudioActivity", "buffering...");
                    }
                    break;
                case ExoPlayer.STATE_IDLE:
                    Log.i("PlayIssueAudioActivity", "ExoPlayer idle!");
                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException e) {
            // Errors are only logged; isPlaying and the controls are left as they are.
            Log.i("PlayIssueAudioActivity", "onPlaybackError: " + e.getMessage());
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.i("PlayIssueAudioActivity", "onPositionDiscontinuity");
        }
    };



    private void setupControls() {
        setupPlayButton();
        setupSeekBar();
        setupTimeViews();
    }

    private void setupPlayButton() {
        playButton = findViewById(R.id.btnPlay);
        playButton.requestFocus();
        playButton.setOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {
                // Toggles from the stored flag, not from the player's own state.
                PlayIssueAudioActivity.this.setPlaying(!PlayIssueAudioActivity.this.isPlaying);
            }
        }));
    }


    private void setupSeekBar() {
        this.seekBar = (SeekBar)findViewById(R.id.mediacontroller_progress);
        this.seekBar.requestFocus();
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The refresh loop's setProgress calls also fire this callback with fromUser
                // false, so only drags seek. Progress is in seconds: 42 seeks to 42000 ms.
                if (fromUser) {
                    PlayIssueAudioActivity.this.player.seekTo((long)(progress * 1000));
                }

            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        this.seekBar.setMax(0);
        // The cast applies before the division, so the long duration becomes an int first; 125000
        // ms gives a max of 125.
        this.seekBar.setMax((int)this.player.getDuration() / 1000);
    }


    private void setupTimeViews() {
        this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        this.durationView = (TextView)this.findViewById(R.id.player_end_time);
    }


    /**
     * Needs both player and playButton to be non-null. Passing false also ends the refresh loop at
     * its next tick, because the loop checks isPlaying.
     */
    private void setPlaying(boolean playing) {
        isPlaying = playing;
        this.player.setPlayWhenReady(playing);
        startProgressUpdates();
        if (!this.isPlaying) {
            this.playButton.setImageResource(android.R.drawable.ic_media_play);
        } else {
            startProgressUpdates();
            this.playButton.setImageResource(android.R.drawable.ic_media_pause);
        }

    }


    /**
     * Writes the current values at once, then posts a runnable that reposts itself every 1000 ms
     * while player is non-null and isPlaying is true, and stops once either fails.
     */
    private void startProgressUpdates() {

        seekBar.setMax((int)player.getDuration() / 1000);
        currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
        durationView.setText(formatTime((int) player.getDuration()));

        if(handler == null) {
            handler = new Handler();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if(player != null && isPlaying) {
                    seekBar.setMax((int)player.getDuration() / 1000);

                    // The cast happens before the division: a position of 65400 ms gives progress
                    // 65.
                    int mCurrentPosition = (int) player.getCurrentPosition() / 1000;
                    seekBar.setProgress(mCurrentPosition);
                    currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
                    durationView.setText(formatTime((int) player.getDuration()));
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    private void stopPlayer() {
        if(player != null) {
            player.stop();
        }
    }

    /**
     * Minutes are taken mod 60 because hours get their own field, and leftover milliseconds are
     * dropped. 3725000 gives 1:02:05; 125000, with no hours, gives 02:05.
     */
    private String formatTime(int timeMs) {
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        builder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)).toString() : formatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and released here.
        stopPlayer();
        // Removing the listener before release keeps later state callbacks away from this
        // activity's views. Nulling player makes any pending refresh runnable stop.
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Pausing through setPlaying also shows the play icon and ends the refresh loop.
            // Nothing in this class resumes playback when the activity comes back.
            setPlaying(false);
        }
    }
}
