/*
 * Shows a full-screen preview of a GIF given by URL and can return it to the caller. onCreate
 * reads the intent extras first, because initViews relies on isForPosting and loadPreviewImage
 * relies on gifUrl. Send returns RESULT_OK with isContentUri and, when posting, the URL. Close
 * finishes without setting a result.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class MediaPreviewActivity extends AppCompatActivity {
    private ImageView mediaPreview, sendButton, closeButton;
    /**
     * Set only when the mediaType extra is GIF; otherwise it stays null and nothing is loaded.
     */
    private String gifUrl = null;
    private boolean isForPosting = false;
    private boolean isContentUri = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        readIntentExtras();
        initViews();
        setupClickListeners();
        loadPreviewImage();
    }

    private void initViews() {
        mediaPreview = findViewById(R.id.iv_media_preview);
        sendButton = findViewById(R.id.iv_sendMedia);
        closeButton = findViewById(R.id.iv_closeMedia);

        // When not posting, the send button is hidden and only close remains.
        if (!isForPosting) {
            sendButton.setVisibility(View.GONE);
        }
    }

    private void loadPreviewImage() {
        try {
            if (!TextUtils.isEmpty(gifUrl)) {
                // Loads with the application context, shows a placeholder while loading and an
                // error drawable if loading fails.
                Glide.with(DoorAppController.getInstance().getApplicationContext())
                        .setDefaultRequestOptions(new RequestOptions()
                                .placeholder(R.drawable.loading_image_icon)
                                .error(R.drawable.error_image))
                        .load(gifUrl)
                        .into(mediaPreview);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void readIntentExtras() {
        try {
            if (getIntent() != null) {
                // The mediaType comparison ignores case, so "gif" and "GIF" both load the URL.
                if (getIntent().hasExtra("mediaType") && getIntent().getStringExtra("mediaType").equalsIgnoreCase("GIF")) {
                    if (getIntent().hasExtra("gifUrl")) {
                        gifUrl = getIntent().getStringExtra("gifUrl");
                    }
                }
                if (getIntent().hasExtra("isForPosting")) {
                    isForPosting = getIntent().getBooleanExtra("isForPosting", false);
                }

                // isContentUri is not used here except to be passed back unchanged in the send
                // result.
                if(getIntent().hasExtra("isContentUri")) {
                    isContentUri = getIntent().getBooleanExtra("isContentUri", false);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void setupClickListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("isContentUri",isContentUri);
                // The URL is added only when posting, and the send button is visible only in that
                // case.
                if (isForPosting) {
                    i.putExtra("gifUrl", gifUrl);
                }
                setResult(RESULT_OK, i);
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
            }
        });
    }
}
