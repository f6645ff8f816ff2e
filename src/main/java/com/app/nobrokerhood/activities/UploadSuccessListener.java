/*
 * Runs when one Firebase Storage upload finishes: it closes that upload's progress dialog and asks
 * the activity's current storageReference for the download URL. It passes itself to
 * DownloadUrlListener, so the activity and pending list carry on to the next step. Within a batch
 * the next upload starts only after this URL arrives, and a failed lookup is only logged.
 */
package com.app.nobrokerhood.activities;

import android.app.ProgressDialog;

import com.app.nobrokerhood.utilities.Logger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;

class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final StartNewForumActivity activity;
    final ProgressDialog dialog;
    final ArrayList list;

    UploadSuccessListener(StartNewForumActivity activity, ProgressDialog dialog, ArrayList list) {
        this.activity = activity;
        this.dialog = dialog;
        this.list = list;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot result) {
        dialog.dismiss();
        activity.storageReference.getDownloadUrl().addOnSuccessListener(new DownloadUrlListener(this))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Logger.logException(exception);
                    }
                });
    }
}
