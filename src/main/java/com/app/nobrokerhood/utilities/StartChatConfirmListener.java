/*
 * Handles the "yes" button of the dialog built by ChatUserValueListener, creating a chat thread
 * for the stored contact with the AppUtils and activity of the ThreadListConsumer behind that
 * listener's observer.
 */
package com.app.nobrokerhood.utilities;

import android.content.DialogInterface;

import com.app.nobrokerhood.models.UserContact;

class StartChatConfirmListener implements DialogInterface.OnClickListener {

    final ChatUserValueListener listener;
    final UserContact contact;

    StartChatConfirmListener(ChatUserValueListener listener, UserContact contact) {
        this.listener = listener;
        this.contact = contact;
    }

    public void onClick(DialogInterface dialog, int which) {
        ThreadListConsumer consumer = listener.observer.consumer;
        consumer.appUtils.createChatThread(consumer.activity, contact);
    }
}
