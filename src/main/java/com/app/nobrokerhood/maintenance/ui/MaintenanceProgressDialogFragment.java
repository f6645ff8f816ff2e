/*
 * Shows a blocking, title-less progress dialog whose message comes from the "TITLE" argument.
 * onCreateView inflates the layout, then onActivityCreated finds its views, stretches the root to
 * the display width and fills in the message, so arguments must be set before the dialog is shown.
 * show still adds the fragment when the normal path throws.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.nobrokerhood.R;

public class MaintenanceProgressDialogFragment extends DialogFragment {

    private TextView descriptionView;
    private RelativeLayout dialogLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialogLayout = (RelativeLayout) this.getView().findViewById(R.id.relativeLayout);
        descriptionView = (TextView) this.getView().findViewById(R.id.textViewDescription);

        dialogLayout.setMinimumWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
        // getArguments() must not be null here; a missing key falls back to "loading...".
        String desc = getArguments().getString("TITLE", "loading...");
        descriptionView.setText(desc);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Both the fragment and its dialog are made non-cancelable and outside touches are
        // ignored, so only code can dismiss it.
        setCancelable(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature has to run before the window gets content, which is why it happens while
        // the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_progress_dialog, container, false);
        return v;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            super.show(fragmentManager, tag);
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }
}
