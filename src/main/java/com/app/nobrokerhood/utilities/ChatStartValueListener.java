/*
 * Receives the one-time read of the other user's chat entry, refreshes the thread view, then
 * builds a contact from the snapshot. If that contact has a name and the activity is still alive,
 * it asks for confirmation before ChatStartConfirmListener creates the chat; any exception along
 * the way is logged instead of thrown.
 */
package com.app.nobrokerhood.utilities;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.app.nobrokerhood.models.UserContact;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ChatStartValueListener implements ValueEventListener {

    final ChatStartTimerConsumer timer;

    ChatStartValueListener(ChatStartTimerConsumer timer) {
        this.timer = timer;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        try {
            // The refresh callback runs before the name check, so the listener is told even when
            // no dialog follows.
            timer.actionListener.onThreadRefreshed();
            UserContact contact = timer.appUtils.buildContactFromSnapshot(snapshot, timer.activity);

            // TextUtils.isEmpty covers both null and "", so a contact without a name ends the flow
            // here with no dialog.
            if (TextUtils.isEmpty(contact.getName())) {
                return;
            }

            // Showing a dialog on a finishing or destroyed activity fails, so in those states the
            // dialog is skipped.
            if (null != timer.activity && !timer.activity.isFinishing() && !timer.activity.isDestroyed()) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(timer.activity);
                    alertDialog.setMessage("Are you sure you want to start chat?");
                    alertDialog.setPositiveButton(android.R.string.yes, new ChatStartConfirmListener(this, contact));
                    // "No" only dismisses the dialog.
                    alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
