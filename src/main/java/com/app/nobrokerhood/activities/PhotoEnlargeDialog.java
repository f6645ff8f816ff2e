/*
 * Shows one remote image enlarged in a dialog with no title bar and a close button. onCreateView
 * inflates the layout and calls setupImage, which binds the views, reads the image URL and an
 * optional error drawable from the fragment arguments, and has Glide load the URL.
 */
package com.app.nobrokerhood.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.BaseDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class PhotoEnlargeDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView photoView, cancelButton;
    private View rootView;
    String imageUrl = null;
    private int placeholderRes = 0;

    /**
     * Both values are read only when the "bundleTitleKey" argument exists; a missing
     * "bundle_placeholder" reads as 0, which setupImage replaces with the default profile
     * placeholder.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("bundleTitleKey")) {
            imageUrl = args.getString("bundleTitleKey");
            placeholderRes = args.getInt("bundle_placeholder");
        }
        Log.e("Alex", "getData: "+imageUrl );
    }

    private void setupImage() {
        photoView = rootView.findViewById(R.id.imageViewEnlarge);
        cancelButton = rootView.findViewById(R.id.imageViewCancel);
        cancelButton.setOnClickListener(this);
        readArguments();
        if (placeholderRes == 0) placeholderRes = R.drawable.ic_services_profile_placeholder;
        // With an empty or null URL no request is made, so the image view keeps what the layout
        // gives it; otherwise a small progress drawable shows while loading and placeholderRes
        // shows on failure.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).setDefaultRequestOptions(new RequestOptions().
                    placeholder(R.drawable.progress_bar_small).error(placeholderRes)
            ).load(imageUrl).into(photoView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageViewCancel) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before the window gets its content, so the title
        // bar is dropped here, before the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_photo_enlarge, container, false);
        setupImage();
        return rootView;
    }
}
