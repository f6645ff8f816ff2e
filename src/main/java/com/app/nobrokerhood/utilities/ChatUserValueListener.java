/*
 * Handles the one-time read of the other user's chat entry, which ThreadDetailsObserver requests
 * when no existing thread matched. It refreshes the thread view, builds a contact from the
 * snapshot and, for a named contact on a live activity, asks before StartChatConfirmListener
 * creates a chat. All the state it uses comes from the observer's ThreadListConsumer, and
 * exceptions are not caught here.
 */
package com.app.nobrokerhood.utilities;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.app.nobrokerhood.models.UserContact;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ChatUserValueListener implements ValueEventListener {
    final ThreadDetailsObserver observer;

    ChatUserValueListener(ThreadDetailsObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // The refresh runs before the empty-name check below, so it happens even when no dialog is
        // shown.
        observer.consumer.actionListener.onThreadRefreshed();
        UserContact contact = observer.consumer.appUtils.buildContactFromSnapshot(snapshot, observer.consumer.activity);

        if (TextUtils.isEmpty(contact.getName())) {
            return;
        }

        // The dialog is skipped if the activity is missing, finishing or destroyed, since showing
        // it then would fail.
        if (null != observer.consumer.activity && !observer.consumer.activity.isFinishing() && !observer.consumer.activity.isDestroyed()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(observer.consumer.activity);
                alertDialog.setMessage("Are you sure you want to start chat?");
                alertDialog.setPositiveButton(android.R.string.yes, new StartChatConfirmListener(this, contact));
                alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
        }

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
