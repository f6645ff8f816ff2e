/*
 * Receives the download URL of a finished Firebase Storage upload, adds it to the activity's
 * imageUrls and drops the uploaded head of the pending list. If images remain, it starts the next
 * upload, so a batch is sent one image after another. It then refreshes the thumbnail strip.
 */
package com.app.nobrokerhood.activities;

import android.net.Uri;

import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.gms.tasks.OnSuccessListener;

class DownloadUrlListener implements OnSuccessListener<Uri> {
    final UploadSuccessListener uploadListener;

    DownloadUrlListener(UploadSuccessListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onSuccess(Uri downloadUrl) {
        String downloadUrlStr = downloadUrl.toString();
        Logger.error(DoorBaseActivity.TAG, "uploaded image " + downloadUrlStr);
        uploadListener.activity.imageUrls.add(downloadUrlStr);
        uploadListener.list.remove(0);
        if (uploadListener.list.size() > 0) {
            uploadListener.activity.uploadImages(uploadListener.list);
        }
        uploadListener.activity.imageListRecyclerView.getAdapter().notifyDataSetChanged();
    }
}
