/*
 * Shows a titleless dialog where the user types feedback and can submit or cancel. Submitting
 * non-blank text logs an analytics event, then pushes a record under the "feedback" node of the
 * Firebase Realtime Database. The record holds the selected society, the user's phone, the trimmed
 * text, device maker and model, and the current time. After that the dialog shows a thank-you
 * toast and closes. When the arguments carry "httpUrl", the screenshot label is made visible and
 * the URL is saved with the record. onCreateDialog drops the title bar before the content is
 * inflated, and onStart then widens the window.
 */
package com.app.nobrokerhood.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class FeedbackDialogFragment extends DialogFragment implements View.OnClickListener {

    Button cancelButton, submitButton;
    private EditText feedbackEditText;
    private TextView screenshotText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.buttonCancel:
                dismiss();
                break;

            case R.id.buttonSubmit:
                // Whitespace-only input counts as empty, so text like "   " only shows the toast
                // and leaves the dialog open.
                if (TextUtils.isEmpty(feedbackEditText.getText().toString().trim()))
                    AppUtils.getInstance().showToast("Feedback required", getActivity());
                else {

                    HashMap<String, String> map = new HashMap<>();
                    try {
                        map.put("message", feedbackEditText.getText().toString());
                        AppUtils.getInstance().logAnalyticsEvent("feedback", "feedback", map);

                        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                        HashMap<String, Object> messageObj = new HashMap<>();
                        messageObj.put("societyId", AppUtils.getInstance().getSelectedSocietyId(getActivity()));
                        messageObj.put("userPhone", AppUtils.getInstance().getPhoneNumber(getActivity()));
                        messageObj.put("feedback", feedbackEditText.getText().toString().trim());
                        messageObj.put("manufacturer", Build.MANUFACTURER);
                        messageObj.put("model", Build.MODEL);
                        messageObj.put("time", System.currentTimeMillis());
                        messageObj.put("appVersion", "267");
                        // The empty-string concatenation turns a null value stored under "httpUrl"
                        // into the text "null" rather than a null map entry.
                        if (getArguments() != null && getArguments().containsKey("httpUrl")) {
                            messageObj.put("screenshot", getArguments().getString("httpUrl") + "");
                        }
                        // push() makes a new unique child key, so each submission becomes its own
                        // entry instead of overwriting an earlier one.
                        databaseReference.child("feedback").push().setValue(messageObj);

                        AppUtils.getInstance().showGreenToast("Thank you for getting in touch!", getActivity());
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    dismiss();
                }
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set on the window, so it is done
        // here, before the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_dialog, container, false);

        submitButton = view.findViewById(R.id.buttonSubmit);
        cancelButton = view.findViewById(R.id.buttonCancel);

        screenshotText = view.findViewById(R.id.screenShotTextView);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        feedbackEditText = view.findViewById(R.id.feedbackEditText);
        // The label only becomes visible when a screenshot URL was passed; otherwise it keeps the
        // visibility set in the layout.
        if (getArguments() != null && getArguments().containsKey("httpUrl")) {
            screenshotText.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window exists by onStart, so the full-width layout and transparent background
            // are applied here, letting the layout's own background show.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

}
