/*
 * Shows a prompt that notifications are off: Allow opens the notification settings through
 * AppUtils and closes the dialog, and Deny just closes it.
 */
package com.app.nobrokerhood.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.utilities.AppUtils;

public class NotificationDisabledDialog extends BaseDialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView allowTextView;
    private TextView denyTextView;

    /**
     * Needs rootView to be inflated first, which onCreateView does before calling this.
     */
    private void initViews() {
        allowTextView = rootView.findViewById(R.id.allowTextView);
        denyTextView = rootView.findViewById(R.id.denyTextView);

        allowTextView.setOnClickListener(this);
        denyTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.allowTextView:
                // The host activity is cast to ScreenshotFeedbackActivity, so this dialog must be
                // shown from that activity or the cast throws ClassCastException.
                AppUtils.getInstance().openNotificationSettings((ScreenshotFeedbackActivity) getActivity());
                dismiss();
                break;
            case R.id.denyTextView:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification_disabled_dialog, container, false);

        initViews();
        return rootView;
    }

}
