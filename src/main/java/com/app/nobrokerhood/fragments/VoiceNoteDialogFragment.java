/*
 * Shows a dialog that records a voice note from the microphone into a temporary file, shows the
 * elapsed time, and hands the file to the hosting screen when the user sends it. A RecordingState
 * moving IDLE → STARTED → DONE decides which icons and text the dialog shows, and reset takes it
 * back to IDLE. While the state is STARTED, a Runnable on the main-thread Handler advances a
 * seconds counter once per second. Sending starts a multipart upload and adds the file's model to
 * the audio list of CreateTicketActivity or GatePassActivity. The timer counter and the running
 * flag are static, so all instances of this dialog share them.
 */
package com.app.nobrokerhood.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.CreateTicketActivity;
import com.app.nobrokerhood.activities.GatePassActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.models.GatePassPhotoNVoiceModel;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MultipartUploadTask;

import java.io.File;
import java.io.IOException;

public class VoiceNoteDialogFragment extends DialogFragment implements
        View.OnClickListener {
    ImageView closeButton;
    ImageView resetButton;
    ImageView actionIcon;
    ImageView sendIcon;
    TextView timerText;
    TextView statusText;

    private static final String TAG = VoiceNoteDialogFragment.class.getSimpleName();

    private MediaRecorder recorder;
    RecordingState state = RecordingState.IDLE;
    Handler handler = new Handler();
    /**
     * Static, so it is shared by every dialog instance. It is reset to 0 in onActivityCreated and
     * in resetRecording.
     */
    private static int elapsedSeconds = 0;
    /**
     * Set by the timer runnable and cleared by stopTimer. While it is true, startRecordingIfIdle
     * will not start a second recorder.
     */
    private static boolean isTimerRunning;
    private File outputFile = null;

    public enum RecordingState {
        IDLE,
        STARTED,
        DONE
    }

    /**
     * The first run is posted with no delay, so the display shows one second right after start.
     * After three runs elapsedSeconds is 3 and formatDuration gets 3000 ms. Once the state leaves
     * STARTED, the next run stops the timer.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (RecordingState.STARTED.equals(state)) { //Start the runner only if the state is started
                isTimerRunning = true;
                elapsedSeconds++;
                timerText.setText(AppUtils.formatDuration(elapsedSeconds * 1000));
                handler.postDelayed(this, 1000);
            } else {
                stopTimer(); //Stop runner if appropriate
            }
        }
    };

    /**
     * Does nothing until a recording file exists. The upload task is built with the activity cast
     * to ScreenshotFeedbackActivity. Any host that is not CreateTicketActivity is treated as
     * GatePassActivity.
     */
    private void uploadRecording() {
        if (outputFile != null) {
            GatePassPhotoNVoiceModel gatePassPhotoNVoiceModel = new GatePassPhotoNVoiceModel();
            gatePassPhotoNVoiceModel.setFileType("audio_type");
            gatePassPhotoNVoiceModel.setUri(Uri.fromFile(outputFile));
            gatePassPhotoNVoiceModel.setFileType("audioAdapter");

            MultipartUploadTask uploadTask = new MultipartUploadTask((ScreenshotFeedbackActivity) getActivity(), ApiUrls.BASE_URL + "api/v1/fileupload/add", gatePassPhotoNVoiceModel);
            uploadTask.upload();
            if (getActivity() instanceof CreateTicketActivity) {
                ((CreateTicketActivity) getActivity()).audios.add(gatePassPhotoNVoiceModel);
                if (((CreateTicketActivity) getActivity()).audioAdapter != null) {
                    ((CreateTicketActivity) getActivity()).audioAdapter.notifyDataSetChanged();
                }
                if (CreateTicketActivity.createTicketScrollView != null) {
                    CreateTicketActivity.createTicketScrollView.postDelayed(new Runnable() {
                        public void run() {
                            // Scrolls to the bottom. The 500 ms delay lets the adapter lay out the
                            // new audio row first.
                            CreateTicketActivity.createTicketScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 500L);
                }
            } else {
                ((GatePassActivity) getActivity()).audioItems.add(gatePassPhotoNVoiceModel);
            }
        }
    }

    /**
     * Restores only the idle look and the counter. It changes neither state nor outputFile, so
     * callers set the state themselves.
     */
    void resetRecording() {
        statusText.setText("Tap Mic when ready");
        actionIcon.setImageResource(R.drawable.ic_mic_black_24dp);
        actionIcon.setVisibility(View.VISIBLE);
        sendIcon.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        elapsedSeconds = 0;
        timerText.setText("");
    }

    /**
     * Creates a file named "recording…mp3" in an "audio" folder on external storage. MediaRecorder
     * needs its source, format, encoder and output file set in this order before prepare. The
     * container is 3GPP with AAC audio.
     */
    public void startRecording() {

        Logger.verbose(TAG, "sendVoiceNote is called");
        File dir = new File(Environment.getExternalStorageDirectory(), "/audio/");
        // The result of mkdir is ignored. If the folder already exists, createTempFile still
        // succeeds.
        dir.mkdir();

        try {

            outputFile = File.createTempFile("recording", ".mp3", dir);

            Logger.verbose(TAG, "outputFile.getAbsolutePath() " + outputFile.getAbsolutePath());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputFile.getAbsolutePath());

            try {
                recorder.prepare();
                recorder.start();
                // The timer only starts after the recorder has started successfully.
                handler.postDelayed(timerRunnable, 0);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                // On failure the state goes back to IDLE, so the updateUi call after the click
                // shows the idle screen again.
                state = RecordingState.IDLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void startRecordingIfIdle() {
        if (!isTimerRunning) {
            startRecording();
        } else {
            Logger.error(TAG, "Timer already seems to be running");
        }
    }

    /**
     * MediaRecorder.stop throws if no usable audio was captured, so the exception is caught.
     * Setting recorder to null makes any later call, such as the one in onDestroy, do nothing.
     */
    public void stopRecording() {

        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();

            }
            recorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopTimer() {
        handler.removeCallbacks(timerRunnable);
        isTimerRunning = false;
        Logger.debug(TAG, "stopped runner");
    }

    /**
     * Only updates the views. Changes to state always happen before this is called.
     */
    void updateUi() {
        switch (state) {
            case IDLE:
                resetRecording();
                break;
            case STARTED:
                statusText.setText("Listening");
                actionIcon.setImageResource(R.drawable.ic_stop_black_24dp);
                break;
            case DONE:
                statusText.setText("Ready to send");
                actionIcon.setVisibility(View.GONE);
                sendIcon.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        closeButton = getView().findViewById(R.id.close_btn);
        resetButton = getView().findViewById(R.id.reset_btn);
        actionIcon = getView().findViewById(R.id.action_icon);
        sendIcon = getView().findViewById(R.id.action_icon_send);
        timerText = getView().findViewById(R.id.voice_message_timer);
        statusText = getView().findViewById(R.id.voice_message_status_text);


        resetButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        sendIcon.setOnClickListener(this);
        actionIcon.setOnClickListener(this);

        elapsedSeconds = 0;

        updateUi();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.action_icon_send:
                uploadRecording();
                dismiss();
                break;
            case R.id.action_icon:
                if (RecordingState.IDLE.equals(state)) {
                    // The state is set to STARTED before recording begins so that the timer's
                    // first run sees STARTED and keeps ticking.
                    state = RecordingState.STARTED;
                    startRecordingIfIdle();
                    statusText.setText("Listening");
                    actionIcon.setImageResource(R.drawable.ic_stop_black_24dp);
                } else if (RecordingState.STARTED.equals(state)) {
                    // Moving to DONE makes the timer's next run call stopTimer. The last elapsed
                    // time stays on screen.
                    state = RecordingState.DONE;
                    stopRecording();
                }
                updateUi();
                break;
            case R.id.reset_btn:
                // After a reset, the next tap on the mic creates a new temporary file and
                // outputFile points to it.
                resetRecording();
                state = RecordingState.IDLE;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("from")) {

            String from = getArguments().getString("from");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A no-title window must be requested before any content is set, which has not happened
        // yet at this point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_send_voice_note, container);

    }

    @Override
    public void onDestroy() {
        // Stops the timer and releases the microphone, in case the dialog is destroyed while still
        // recording.
        stopTimer();
        stopRecording();
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Passes the dismissal on to the activity when it listens for dialog dismissals, for
        // example so it can refresh after a note is sent.
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
