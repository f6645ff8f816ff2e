/*
 * Shows a short-lived dialog with a screenshot preview and a tappable prompt for giving feedback.
 * The image path comes from the "path" argument and is loaded with Glide. Tapping the text opens
 * FeedbackDialogFragment and closes this dialog. If the dialog is still visible 5000 ms after its
 * view is created, it dismisses itself.
 */
package com.app.nobrokerhood.receivers;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.BaseDialogFragment;
import com.app.nobrokerhood.fragments.FeedbackDialogFragment;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;

public class ScreenshotFeedbackDialog extends BaseDialogFragment {
    private final String TAG = ScreenshotFeedbackDialog.class.getSimpleName();
    private View rootView;
    private ImageView feedbackImageView;
    private TextView feedbackTextView;

    public ScreenshotFeedbackDialog() {
// Public Constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_screen_shot_feedback_dialog, container, false);
        // A transparent background with dimming cleared leaves the screen behind the dialog
        // visible and undimmed.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // FLAG_SECURE keeps this window's contents out of screenshots and off non-secure displays.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        feedbackImageView = (ImageView) rootView.findViewById(R.id.feedbackImageView);
        feedbackTextView = (TextView) rootView.findViewById(R.id.feedbackTextView);


        Bundle b = getArguments();
        feedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.error(TAG, "clicked");
                FeedbackDialogFragment fragment = new FeedbackDialogFragment();
                // The whole argument Bundle, including "path", is forwarded only when it carries
                // "httpUrl"; otherwise the feedback fragment gets no arguments.
                if(b != null && b.containsKey("httpUrl")){
                    fragment.setArguments(b);
                }
                fragment.show(getFragmentManager(), "FeedbackDialogFragment");
                dismiss();

            }
        });

        if (b != null && b.containsKey("path")) {
            String path = b.getString("path");
            Glide.with(this)
                    .load(path)
                    .into(feedbackImageView);
        }
        // Handler() binds to the looper of the thread running onCreateView, so the timeout runs on
        // that thread. The isVisible check skips dismissal if the dialog was already closed, for
        // example by the tap above. Any exception from dismissing is logged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ScreenshotFeedbackDialog.this.isVisible()) {
                        ScreenshotFeedbackDialog.this.dismiss();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }, 5000);

        return rootView;
    }


}
