/*
 * Explains why a permission is needed, configured by two argument strings: the mode under
 * "bundle_key" and the permission under "bundleTitleKey". onViewCreated reads the arguments, binds
 * the views and listeners, then chooses the secondary button label and the icon, header and body
 * text. The primary button only closes the dialog. In "denied" mode the secondary button opens
 * this app's settings page; in "permission" mode it runs the confirm callback; either way the
 * dialog then closes.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.utilities.Logger;

public class PermissionDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    ImageView iconImage;
    TextView primaryButton;
    TextView secondaryButton;
    TextView headerText;
    TextView contentText;

    /**
     * "denied" or "permission"; any other value leaves the secondary label unchanged and makes
     * that button only dismiss.
     */
    String actionType;
    String titleKey;
    /**
     * Set by the host before showing, used only in "permission" mode, and may stay null.
     */
    ConfirmListener permissionCallback;

    void bindViews(View view) {
        contentText = view.findViewById(R.id.textViewContent);
        headerText = view.findViewById(R.id.textViewHeader);
        iconImage = view.findViewById(R.id.imageViewIcon);
        primaryButton = view.findViewById(R.id.actionOneTextView);
        secondaryButton = view.findViewById(R.id.actionTwoTextView);
    }

    public void setPermissionCallback(ConfirmListener permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    void getBundleData() {
        Bundle bundle = getArguments();
        // Without arguments both keys stay null.
        if (bundle != null) {
            actionType = bundle.getString("bundle_key");
            titleKey = bundle.getString("bundleTitleKey");
        }
    }

    void initListeners() {
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionOneTextView: {
                dismiss();
                break;
            }
            case R.id.actionTwoTextView: {
                if ("denied".equalsIgnoreCase(actionType)) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:com.app.nobrokerhood");
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if ("permission".equalsIgnoreCase(actionType)) {
                    if (permissionCallback != null) {
                        permissionCallback.onConfirm();
                    }
                }
                dismiss();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_permission_dialog, viewGroup, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width, with the height fitted to the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read first because every choice below depends on them, and views are bound
        // before listeners attach to them.
        getBundleData();
        bindViews(view);
        initListeners();
        if ("denied".equalsIgnoreCase(actionType)) {
            secondaryButton.setText("Settings");
        } else if ("permission".equalsIgnoreCase(actionType)) {
            secondaryButton.setText("Continue");
        }
        // A title key must be present, since switching on a null string throws. Unknown keys keep
        // the layout's default icon and text, and gallery and write share the storage wording.
        switch (titleKey) {
            case "permission_call":
                iconImage.setImageResource(R.drawable.ic_call_permission);
                headerText.setText("Need permission to make a call");
                contentText.setText("Neighbora needs permission to initiate the call.");
                break;
            case "permission_camera":
                iconImage.setImageResource(R.drawable.ic_storage_permission);
                headerText.setText("Need permission to access Camera and Files");
                contentText.setText("Neighbora needs storage and camera permission to share files.");
                break;
            case "permission_contacts":
                iconImage.setImageResource(R.drawable.ic_contact_permission);
                headerText.setText("Need permission to access your contacts");
                contentText.setText("Neighbora needs permission to access your contacts.");
                break;
            case "permission_voice":
                iconImage.setImageResource(R.drawable.ic_audio_permission);
                headerText.setText("Need Permission to access Microphone and Files");
                contentText.setText("Neighbora needs permission to access microphone and storage to share audio file.");
                break;
            case "permission_gallery":
            case "permission_write":
                iconImage.setImageResource(R.drawable.ic_storage_permission);
                headerText.setText("Need permission to access your files");
                contentText.setText("Neighbora needs storage permission to share files.");
                break;
        }
    }

}
