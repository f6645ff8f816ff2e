/*
 * Handles the "yes" button of the start-chat dialog built by ChatStartValueListener, creating a
 * chat thread for the stored contact with the AppUtils and activity reached through that
 * listener's timer consumer.
 */
package com.app.nobrokerhood.utilities;

import android.content.DialogInterface;

import com.app.nobrokerhood.models.UserContact;

class ChatStartConfirmListener implements DialogInterface.OnClickListener {

    final ChatStartValueListener listener;
    final UserContact contact;

    ChatStartConfirmListener(ChatStartValueListener listener, UserContact contact) {
        this.listener = listener;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatStartTimerConsumer timer = listener.timer;
        timer.appUtils.createChatThread(timer.activity, contact);
    }
}
