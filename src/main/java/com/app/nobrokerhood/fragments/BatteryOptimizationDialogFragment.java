/*
 * Shows a non-cancelable dialog that asks the user to exempt the app from battery optimization.
 * Creating its view records that the prompt was shown. Allow opens the system exemption request
 * for this package and Deny just closes the dialog, and each logs an analytics event. onStart
 * stretches the window to full width.
 */
package com.app.nobrokerhood.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.HashMap;

public class BatteryOptimizationDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView allowTextView;
    private TextView denyTextView;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.allowTextView:
                try {
                    // The request intent targets this app through a package: URI. The allow event
                    // is logged only if startActivity and dismiss return without throwing.
                    String packageName = getActivity().getPackageName();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                    dismiss();
                    AppUtils.getInstance().logAnalyticsEvent("battery", "battery_optimize_allow", new HashMap<>());
                } catch (Exception e) {
                    // If the system screen cannot be opened, for example when no activity handles
                    // the action, the dialog still closes and prefHideHomeBattery is set to true.
                    Logger.logException(e);
                    dismiss();
                    PreferenceStore.getInstance().putBoolean(getActivity(), "prefHideHomeBattery", true);
                }
                break;
            case R.id.denyTextView:
                dismiss();
                AppUtils.getInstance().logAnalyticsEvent("battery", "battery_optimize_deny", new HashMap<>());
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title bar has to be removed before the dialog window gets its content, which is why
        // this is done here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_battery_optimization_dialog, container, false);
        allowTextView = rootView.findViewById(R.id.allowTextView);
        allowTextView.setOnClickListener(this);
        denyTextView = rootView.findViewById(R.id.denyTextView);
        denyTextView.setOnClickListener(this);

        // With cancel disabled, back presses and outside touches do nothing, so only the two
        // buttons close the dialog.
        setCancelable(false);
        // This is set each time the view is inflated, so the flag means the prompt has been
        // displayed, not that the user answered it.
        PreferenceStore.getInstance().putBoolean(getActivity(), "prefShowBatteryOptimize", true);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown as an embedded view instead of a dialog,
        // and the resize is skipped then.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

}
