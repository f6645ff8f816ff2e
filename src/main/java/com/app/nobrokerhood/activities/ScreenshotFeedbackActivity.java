/*
 * Base activity that, when the stored "enableScreenShot" flag is on, watches for screenshots while
 * a subclass screen is in the foreground. It uploads each screenshot as a multipart file, then
 * shows a feedback dialog with the returned URL and the local path. onStart builds the ShotWatch,
 * onResume registers it and onPause unregisters it, so callbacks arrive only between resume and
 * pause. Because onStart runs before onResume, the watcher already exists when it is registered. A
 * static flag records whether such a screen is currently resumed.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.abangfadli.shotwatch.ScreenshotData;
import com.abangfadli.shotwatch.ShotWatch;
import com.android.volley.NetworkResponse;
import com.app.nobrokerhood.models.Response;
import com.app.doorcore.activities.DoorBaseActivity;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.models.FileUploadResponse;
import com.app.nobrokerhood.models.NoticeBoard;
import com.app.nobrokerhood.receivers.ScreenshotFeedbackDialog;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MultipartUploadTask;

import java.util.Iterator;

import com.google.gson.Gson;

import org.json.JSONObject;

public class ScreenshotFeedbackActivity extends DoorBaseActivity {
    public static NoticeBoard noticeBoard;
    static {
        // Runs once when the class loads, before any subclass screen is created, so vector
        // drawables from resources work in AppCompat views on screens built on this base.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Stays null when the feature flag is off or the read-storage permission is missing, which is
     * why onResume and onPause check it before use.
     */
    private ShotWatch shotWatcher;

    /**
     * The flag is static, so one value is shared by every screen that extends this class: pausing
     * any of them clears it.
     */
    public static boolean isIsVisible() {
        return isVisible;
    }

    public static void setIsVisible(boolean isVisible) {
        ScreenshotFeedbackActivity.isVisible = isVisible;
    }

    protected static boolean isVisible = false;

    @Override
    protected void onPause() {
        super.onPause();
        setIsVisible(false);
        // Unregistering on pause stops screenshot callbacks while the screen is hidden; onResume
        // registers the same watcher again.
        if (shotWatcher != null)
            shotWatcher.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIsVisible(true);
        if (shotWatcher != null)
            shotWatcher.register();
    }

    @Override
    protected void onStart() {
        // An exception from the superclass start is swallowed so the watcher setup below still
        // runs.
        try {
            super.onStart();
        } catch (Exception e) {

        }
        try {
            // The preference defaults to false, so unless it has been set to true the method
            // returns here and no watcher is created.
            if (!PreferenceStore.getInstance().getBoolean(this, "enableScreenShot", false))
                return;

            // Uploads each screenshot taken and offers a feedback dialog for it
            ShotWatch.Listener shotListener = new ShotWatch.Listener() {
                @Override
                public void onScreenShotTaken(ScreenshotData shotInfo) {
                    String url = ApiUrls.baseUrl + "api/v1/fileupload/add";
                    Response.Listener<Object> onResponseListener = new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            String imageUrl = null;
                            try {
                                // Only a NetworkResponse is handled; a null or other response type
                                // is ignored and no dialog is shown.
                                if (response != null && response instanceof NetworkResponse) {
                                    // The raw body bytes are decoded with the platform default
                                    // charset before Gson maps them to FileUploadResponse.
                                    String jsonString = new String(((NetworkResponse) response).data);
                                    Gson gson = new Gson();
                                    FileUploadResponse fileUploadResponse = gson.fromJson(jsonString, FileUploadResponse.class);
                                    // getData() must hold a JSON object string, and the value of
                                    // its first key becomes the image URL: data {"a":"x"} gives
                                    // imageUrl "x". With no keys, imageUrl stays null and the
                                    // dialog is still shown.
                                    JSONObject object = new JSONObject(fileUploadResponse.getData());
                                    Iterator<String> keys = object.keys();
                                    if (keys != null && keys.hasNext()) {
                                        imageUrl = object.getString(keys.next());
                                    }
                                    // The dialog gets the server URL under "httpUrl" and the local
                                    // screenshot path under "path"; a parse failure above skips it
                                    // and is only logged.
                                    ScreenshotFeedbackDialog screenshotFeedbackDialog = new ScreenshotFeedbackDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("httpUrl", imageUrl);
                                    bundle.putString("path", shotInfo.getPath());
                                    screenshotFeedbackDialog.setArguments(bundle);
                                    screenshotFeedbackDialog.show(getSupportFragmentManager(), "ScreenShotFeedbackDialog");
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    };
                    // The upload starts as soon as the screenshot is reported, and the dialog
                    // appears only from the response listener.
                    new MultipartUploadTask(onResponseListener, url, shotInfo.getPath(), ScreenshotFeedbackActivity.this).upload();
                    Logger.error(TAG, shotInfo.getPath());
                }
            };

            // From API 23 the storage permission is granted at runtime, so the watcher is created
            // only if that permission is already held; no request is made here. Older versions
            // grant it at install.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    shotWatcher = new ShotWatch(getContentResolver(), shotListener);
                }
            } else {
                shotWatcher = new ShotWatch(getContentResolver(), shotListener);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
