/*
 * Shows a blocking wait dialog that neither the back button nor an outside tap can close. Its
 * message comes from the "TITLE" argument, which the constructor presets. The message view and
 * full-screen minimum width are set once the activity is created. show() is overridden to add the
 * fragment with a state-loss-tolerant commit, so showing it late logs an error instead of
 * crashing.
 */
package com.app.nobrokerhood.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.Logger;

public class ProgressDialogFragment extends DialogFragment {

    private TextView descriptionText;
    private RelativeLayout container;

    public ProgressDialogFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", "Please wait...");
        setArguments(bundle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        container = getView().findViewById(R.id.relativeLayout);
        descriptionText = getView().findViewById(R.id.textViewDescription);
        // Setting the minimum width to the display width makes the content stretch across the
        // whole screen.
        container.setMinimumWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());

        String text = getArguments().getString("TITLE", "loading...");
        descriptionText.setText(text);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // setCancelable(false) blocks dismissal with the back button, and the next line also
        // blocks dismissal by touching outside.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_dialog, container, false);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            // Allowing state loss lets the dialog be added even after the activity has saved its
            // state; other IllegalStateExceptions from the manager are caught and logged.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Logger.logException(e);
        }
    }
}
