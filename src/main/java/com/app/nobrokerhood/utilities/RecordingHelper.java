/*
 * Records a voice note from the microphone into an AAC file under the activity's external "Audio"
 * directory. While recording it shows a pulsing icon and an mm:ss timer, and it hands the finished
 * file's FileProvider URI to a ChatActivity or ForumDetailOrReplyActivity. startRecording plays a
 * short beep and sets up the MediaRecorder and timer only once the beep completes. stopRecording
 * tears both down and delivers the file shortly after if the timer got past its first tick. The
 * active flag links the two, so a stop during the beep cancels the start, and the timer forces a
 * stop at 120 seconds.
 */
package com.app.nobrokerhood.utilities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.activities.ForumDetailOrReplyActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RecordingHelper {
    private static final String TAG = RecordingHelper.class.getName();
    /**
     * Static, so it is shared by all instances. -1 means no tick yet; the first tick makes it 0
     * and reveals the recording UI, and stopRecording puts it back to -1.
     */
    private static int elapsedSeconds = -1;
    private Handler handler;
    private Runnable timerTask;
    private boolean recording;
    private MediaRecorder recorder = null;
    private File outputFile = null;
    /**
     * Set by startRecording and cleared by stopRecording. The beep callback and the timer check
     * it, so a stop issued before recording begins takes effect.
     */
    private boolean active = false;
    private Activity activity;
    private TextView timerView;
    private ImageView recordIcon;
    private EditText messageInput;

    public RecordingHelper(Activity activity, TextView timerView, ImageView recordIcon, RichEditText messageInput) {
        this.activity = activity;
        this.timerView = timerView;
        this.recordIcon = recordIcon;
        this.messageInput = messageInput;
    }

    /**
     * Breaks the seconds into days, hours, minutes and seconds but prints only zero-padded minutes
     * and seconds, so 75 gives "01:15". The 120-second cap keeps hours at zero.
     */
    private static String formatDuration(long totalSec) {
        int days = (int) TimeUnit.SECONDS.toDays(totalSec);

        long hours = TimeUnit.SECONDS.toHours(totalSec) - TimeUnit.DAYS.toHours(days);

        long minutes = TimeUnit.SECONDS.toMinutes(totalSec) - TimeUnit.DAYS.toMinutes(days)
                - TimeUnit.HOURS.toMinutes(hours);

        long seconds = TimeUnit.SECONDS.toSeconds(totalSec) - TimeUnit.DAYS.toSeconds(days)
                - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);


        return (minutes < 10 ? "0" + minutes : minutes) +
                ":" + (seconds < 10 ? "0" + seconds: seconds);
    }

    /**
     * Creates a fresh Handler and one-second tick task without posting it; startRecording posts it
     * once the recorder has started. Callbacks left on a previous handler are cleared first.
     */
    private void startTimer() {
        try {
            if (handler != null) handler.removeCallbacksAndMessages(null);
            handler = new Handler();
            timerTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (active && recording) {
                            elapsedSeconds++;
                            if (elapsedSeconds == 0) {
                                setRecordingUi(true);
                            }
                            timerView.setText(formatDuration(elapsedSeconds));
                            // The next tick is queued before the cap check, so stopRecording below
                            // removes this just-posted tick.
                            handler.postDelayed(this, 1000);
                            if (elapsedSeconds == 120) {
                                //stop the recording
                                stopRecording();
                                AppUtils.getInstance().showBlackToast("Recording cannot be more that 2 mins", activity);
                            }
                            Logger.info(TAG, "audioRecording run: elapsedTime " + elapsedSeconds);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            };
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Showing starts an endlessly reversing 0-to-1 alpha pulse of 500 ms on the icon and clears
     * the input hint. Hiding stops the pulse, resets alpha and restores the hint.
     */
    private void setRecordingUi(boolean show) {
        try {
            if (show) {
                timerView.setVisibility(View.VISIBLE);
                recordIcon.setVisibility(View.VISIBLE);
                messageInput.setHint("");
                Animation mAnimation = new AlphaAnimation(0, 1);
                mAnimation.setDuration(500);
                mAnimation.setRepeatMode(Animation.REVERSE);
                mAnimation.setRepeatCount(Animation.INFINITE);
                recordIcon.startAnimation(mAnimation);
            } else {
                recordIcon.setAlpha(1.0F);
                recordIcon.clearAnimation();
                recordIcon.setVisibility(View.GONE);
                timerView.setAlpha(1.0F);
                timerView.setVisibility(View.GONE);
                messageInput.setHint(activity.getString(R.string.hint_type_a_message));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void startRecording() {
        try {
            // Without permission it requests it with code 2207 and returns without recording, so a
            // later call is needed after the grant.
            if (AppUtils.hasMissingMediaPermission(activity)) {
                AppUtils.requestRecordPermissions((ScreenshotFeedbackActivity)activity,2207);
                return;
            }
            active = true;
            // The beep plays at very low volume, and its completion listener does the actual
            // setup, so recording starts only after the beep ends.
            MediaPlayer beepPlayer = MediaPlayer.create(activity, R.raw.record_audio_beep);
            beepPlayer.setVolume(0.03F, 0.03F);
            beepPlayer.start();

            beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        beepPlayer.release();
                        // stopRecording already ran during the beep; calling it again, with
                        // elapsedSeconds still -1, just hides the UI and returns.
                        if (!active) {
                            stopRecording();
                            return;
                        }
                        File outDir = activity.getExternalFilesDir("Audio");

                        // With no external files directory nothing is recorded and nothing is
                        // shown.
                        if (outDir != null) {
                            outDir.mkdirs();
                            outputFile = new File(outDir, "recording_" + System.currentTimeMillis() + ".aac");
                            Logger.info(TAG, "audioRecording start: " + outputFile);
                            startTimer();
                            recorder = new MediaRecorder();
                            // MediaRecorder must be configured in this order (source, output
                            // format, encoder, output file) and then prepared before start.
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            recorder.setOutputFile(outputFile.toString());
                            recorder.prepare();
                            recorder.start();
                            recording = true;
                            // Zero delay runs the first tick at once, taking elapsedSeconds from
                            // -1 to 0 and showing "00:00".
                            handler.postDelayed(timerTask, 0);
                            if (active)
                                AppUtils.getInstance().showGreenToast("Recording started", activity);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void stopRecording() {
        try {
            active = false;
            try {
                // Stop, reset and release happen in that order. A failure here is logged, so the
                // timer and UI cleanup below still run.
                if (recorder != null && recording) {
                    recorder.stop();
                    recorder.reset();
                    recorder.release();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            recorder = null;
            if (handler != null && timerTask != null) {
                handler.removeCallbacks(timerTask);
                handler.removeCallbacksAndMessages(null);
                handler = null;
                timerTask = null;
            }
            setRecordingUi(false);

            // 0 or less means recording was stopped before the second tick, or before it started,
            // so no file is delivered.
            if (elapsedSeconds <= 0) {
                elapsedSeconds = -1;
                return;
            }
            elapsedSeconds = -1;
            // The URI uses the "com.app.nobrokerhood.provider" authority, which must match a
            // FileProvider declared for the app or getUriForFile throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "audioRecording stopped: " + outputFile);
                    AppUtils.getInstance().showGreenToast("Recording completed", activity);
                    Uri fileProviderUri = FileProvider.getUriForFile(activity,
                            "com.app.nobrokerhood.provider", outputFile);
                    Logger.info(TAG, "audioRecording stopped fileProviderUri: " + fileProviderUri);
                    // Activities of other types receive no result.
                    if (activity instanceof ChatActivity) {
                        ((ChatActivity) activity).handleAudioResult(fileProviderUri);
                    } else if (activity instanceof ForumDetailOrReplyActivity) {
                        ((ForumDetailOrReplyActivity) activity).handleAudioResult(fileProviderUri);
                    }
                }
            }, 10);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
