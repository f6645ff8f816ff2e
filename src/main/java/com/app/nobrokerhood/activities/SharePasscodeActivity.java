/*
 * Shows a visitor passcode card built from launch extras and lets the resident share it as a JPEG
 * screenshot. onCreate reads the extras into fields and then fills the views from those fields, so
 * getIntentData must run before setupViews. A share tap does one of three things: it shares at
 * once, it asks for storage permission through a dialog, or it shows a denied dialog when an
 * earlier denial was stored under the permission_gallery preference. When the runtime request is
 * needed, the share arguments are parked in the pending fields and replayed from
 * onRequestPermissionsResult. Sharing renders the screenshot layout to a bitmap, writes it to the
 * public Pictures folder and hands a FileProvider uri to a chooser.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.OctagonShape;

import java.io.File;
import java.io.FileOutputStream;

public class SharePasscodeActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    private LinearLayout shareTextLayout;
    private LinearLayout passcodeLayout;
    private LinearLayout screenshotLayout;
    private LinearLayout shareLayout;
    private TextView passcodeTextView;
    private TextView dateTextView;
    private ImageView cancelImageView;
    private TextView shareTextView;
    private ImageView dotImageView;
    /**
     * Filled from launch extras in getIntentData and read by setupViews when the card text is
     * built.
     */
    private String visitorName;
    private String apartmentName;
    private String passcode;
    private String societyName;
    /**
     * Holds either one formatted day or "start - end", built in getIntentData.
     */
    private String dateRange;
    /**
     * Read from the SHARE_TEXT extra and sent as EXTRA_TEXT alongside the image.
     */
    private String shareText;
    /**
     * Kept as a field, unlike the share text background, so onResume can read its corner offset to
     * place the dot.
     */
    private OctagonShape passcodeBackground;

    /**
     * Only the cancel icon and the share area are wired here; onClick tells them apart by view id.
     */
    private void setClickListeners() {
        cancelImageView.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    private void setupViews() {
        shareTextLayout = (LinearLayout) findViewById(R.id.linearLayoutShareText);
        // Each layout gets its own OctagonShape instance wrapped in a ShapeDrawable.
        shareTextLayout.setBackground(new ShapeDrawable(new OctagonShape()));

        passcodeLayout = (LinearLayout) findViewById(R.id.linearLayoutPasscode);
        passcodeBackground = new OctagonShape();

        passcodeLayout.setBackground(new ShapeDrawable(passcodeBackground));

        screenshotLayout = (LinearLayout)findViewById(R.id.linearLayoutScreenShot);
        shareLayout = (LinearLayout) findViewById(R.id.linearLayoutShare);
        passcodeTextView = (TextView) findViewById(R.id.textViewPasscode);
        dateTextView = (TextView) findViewById(R.id.textViewDate);
        cancelImageView = (ImageView) findViewById(R.id.imageViewCancel);
        shareTextView = (TextView) findViewById(R.id.textViewShare);
        dotImageView = (ImageView) findViewById(R.id.imageViewDot);

        String location = "";
        // if commercial then don't show flat details
        if(AppUtils.isCurrentSocietyCommercial()){
            location = societyName;
        }else{
            location = String.format("%s, %s",apartmentName,societyName);
        }
        passcodeTextView.setText(passcode);
        dateTextView.setText(dateRange);
        // The visitor name and the location are bolded through HTML markup, and the Spanned result
        // keeps that styling in the text view.
        shareTextView.setText(Html.fromHtml("<strong>"+visitorName+"</strong> has invited you to <strong>"+location+"</strong>"));
    Logger.error("devon","1");
    }

    /**
     * Check if WRITE_EXTERNAL_STORAGE permission is granted.
     * @return true if granted otherwise false
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Share arguments held while the runtime permission prompt is open; onRequestPermissionsResult
     * passes them to shareScreenshot after a grant.
     */
    String pendingChooserTitle= "";
    String pendingSubject = "";
    String pendingText = "";

    private void shareScreenshot(final String chooserTitle, final String subject, final String text) {
        try {
            // Posting to the layout's queue runs the capture on the UI thread after work already
            // queued, such as a pending layout pass, so the view has its measured size when it is
            // drawn to a bitmap.
            screenshotLayout.post(new Runnable() {
                @Override
                public void run() {
                    File imageFile = saveViewAsJpeg(screenshotLayout);
                    // A null file means the folder could not be created or the write failed, and
                    // the else branch then shows a retry toast.
                    if (imageFile != null) {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");

                        if (!TextUtils.isEmpty(subject)) {
                            share.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }

                        // The content uri lets the receiving app read the image through the
                        // declared provider authority instead of a raw file path; FileProvider
                        // rejects an authority that has no matching provider.
                        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.app.nobrokerhood.provider", imageFile);
                        share.putExtra(Intent.EXTRA_STREAM, photoURI);


                        if (!TextUtils.isEmpty(text)) {
                            share.putExtra(Intent.EXTRA_TEXT, text);
                        }

                        // Title of intent
                        if (!TextUtils.isEmpty(chooserTitle)) {
                            startActivity(Intent.createChooser(share, chooserTitle));
                        } else {
                            startActivity(Intent.createChooser(share, "Share"));
                        }
                    } else {
                        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), SharePasscodeActivity.this);
                    }
                }
            });


        } catch (Exception e) {
            Logger.logException(e);
            AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), this);
        }

    }

    /**
     * Performs share operation if permission already available, otherwise asks user
     * to grant it first. Obviously it doesn't ask permission if Android version is before M.
     */
    private void shareWithPermission(String chooserTitle, String subject, String text, boolean allowPermissionRequest) {
        // There are three outcomes: if permission is held, the share runs now; on API 23 and up a
        // runtime request with code 1 is sent and the arguments are parked; on older versions the
        // permission is granted at install time, so sharing proceeds directly.
        if (hasStoragePermission()) {
            // Permission already granted, perform the action
            shareScreenshot(chooserTitle, subject, text);
        } else {
            // Permission is missing and must be requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // ask user for runtime storage permission
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                // The result arrives later through onRequestPermissionsResult, so these fields are
                // always set before that callback reads them.
                pendingChooserTitle=chooserTitle;
                pendingSubject=subject;
                pendingText=text;
            } else {
                shareScreenshot(chooserTitle, subject, text);
            }
        }
    }

    /**
     * Save a view as a JPEG file in the public pictures directory.
     * Returns null if the file could not be written.
     */


    private File saveViewAsJpeg(View view) {

        // Returns null for a null view, for a Pictures folder that is missing and cannot be
        // created, or for any exception during the write.
        if (view != null) {
            // Get the bitmap
            Bitmap bitmapToSave = viewToBitmap(view);

            try {
                String picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File mFolder = new File(picturesDir);
                if (!mFolder.exists()) {
                    if (!mFolder.mkdirs()) {
                        return null;
                    }
                }

                // The file is named by the current millisecond count plus .jpg, so each capture
                // gets its own name in the shared folder.
                String filePath = picturesDir + "/" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(filePath);

                FileOutputStream out = new FileOutputStream(imageFile);
                // JPEG quality 80 on the 0 to 100 scale trades file size against fidelity.
                bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 80, out);

                // Closing flushes the written bytes before the file is returned for sharing.
                out.close();
                return imageFile;
            } catch (Exception e) {
                Logger.logException(e);
                return null;
            }
        } else {

            return null;
        }
    }


    private void getIntentData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            visitorName = intent.getStringExtra("VISITOR_NAME");
            apartmentName = intent.getStringExtra("APARTMENT");
            passcode = intent.getStringExtra("PASSCODE");
            societyName = intent.getStringExtra("SOCIETY");
            // A missing TIME_END extra defaults to 0, which the next check treats as a single-day
            // pass.
            Long timeStart = intent.getLongExtra("TIME", 0);
            Long timeEnd = intent.getLongExtra("TIME_END", 0);

            // Both ends are compared as formatted day strings, so a pass that starts and ends on
            // the same calendar day shows one date and a multi-day pass shows "start - end"; with
            // TIME_END 0 only the start is shown.
            if (timeEnd == 0 || AppUtils.formatDate(timeStart, "dd MMM, yyyy").equals(AppUtils.formatDate(timeEnd, "dd MMM, yyyy"))) {
                dateRange = AppUtils.formatDate(timeStart, "dd MMM, yyyy");
            } else {
                dateRange = AppUtils.formatDate(timeStart, "dd MMM, yyyy") + " - " + AppUtils.formatDate(timeEnd, "dd MMM, yyyy");
            }


            shareText = intent.getStringExtra("SHARE_TEXT");

        }
    }

    /**
     * helper method to convert a View into a bitmap
     */
    public Bitmap viewToBitmap(View view) {
        // The bitmap takes the view's current width and height, so the view must already be laid
        // out; ARGB_8888 uses four bytes per pixel, so for example 1000 by 1500 px takes about 6
        // MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the view and its children onto the canvas, which writes into the bitmap.
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageViewCancel:
                finish();
                break;

            case R.id.linearLayoutShare:
                // With permission already held the share proceeds at once; otherwise an
                // explanatory dialog comes first.
                if (hasStoragePermission()){
                    shareWithPermission("", "", shareText, true);
                }else{
                    // The flag is set in onRequestPermissionsResult once the system will no longer
                    // show the prompt, so this dialog gets the "denied" key and no confirm
                    // callback.
                    if (PreferenceStore.getInstance().getBoolean(this, "permission_gallery", false)) {

                        PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "denied");
                        bundle.putString("bundleTitleKey", "permission_gallery");
                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());

                    } else {
                        PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
                        // Confirming re-enters shareWithPermission, which then sends the runtime
                        // request because the permission is still missing.
                        dialogFragment.setPermissionCallback(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                shareWithPermission("", "", shareText, true);

                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "permission");
                        bundle.putString("bundleTitleKey", "permission_gallery");
                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                    }
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_share_passcode);
        // Extras must be read before setupViews copies them into the views.
        getIntentData();
        setupViews();

        setClickListeners();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        switch (requestCode) {
            // Matches the request code passed to requestPermissions in shareWithPermission.
            case 1:
                // An empty array means the request was interrupted before the user answered.
                if (permissions.length == 0) {
                    break;
                }
                // A rationale that can still be shown means a plain denial after which the system
                // can ask again, so only a log is written and the pending share is dropped.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    Logger.error("denied", permissions[0]);
                } else {
                    // No rationale plus granted means the user allowed it; no rationale plus not
                    // granted is treated as "never ask again" and stored, so the next tap shows
                    // the denied dialog.
                    if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        Logger.error("allowed", permissions[0]);
                        shareScreenshot(pendingChooserTitle, pendingSubject, pendingText);
                    } else {
                        Logger.error("set to never ask again", permissions[0]);
                        PreferenceStore.getInstance().putValue(this, "permission_gallery", Boolean.TRUE);
                    }

                }


                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 300 ms after resume, once the layout has had time to be laid out and drawn; the
        // dot's left and right margins are then set to the passcode background's corner offset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dotImageView.getLayoutParams();
                layoutParams.setMargins(passcodeBackground.getCornerOffset(), 0, passcodeBackground.getCornerOffset(), 0);
                dotImageView.setLayoutParams(layoutParams);
                Logger.error("TAG", passcodeBackground.getCornerOffset() + "");
            }
        }, 300);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stretches the window to fill the screen in both directions each time the activity
        // starts.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
