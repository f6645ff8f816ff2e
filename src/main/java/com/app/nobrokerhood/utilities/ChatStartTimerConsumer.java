/*
 * Runs when a timer emits: it stops watching the chat query, then reads the other user's entry
 * under the chat once and hands the result to ChatStartValueListener, which may offer to start a
 * chat. The AppUtils, activity and ThreadActionListener it holds are read back through this object
 * by that listener and by its confirm button.
 */
package com.app.nobrokerhood.utilities;

import android.app.Activity;

import com.app.nobrokerhood.callbacks.ThreadActionListener;
import com.google.firebase.database.ChildEventListener;

import io.reactivex.functions.Consumer;

class ChatStartTimerConsumer implements Consumer<Long> {

    final AppUtils appUtils;
    final com.google.firebase.database.Query chatRef;
    final ChildEventListener listener;
    final String chatId;
    final String otherUserId;
    final ThreadActionListener actionListener;
    final Activity activity;

    ChatStartTimerConsumer(AppUtils appUtils, com.google.firebase.database.Query chatRef, ChildEventListener listener,
                           String chatId, String otherUserId, ThreadActionListener actionListener,
                           Activity activity) {
        this.appUtils = appUtils;
        this.chatRef = chatRef;
        this.listener = listener;
        this.chatId = chatId;
        this.otherUserId = otherUserId;
        this.actionListener = actionListener;
        this.activity = activity;
    }

    @Override
    public void accept(Long aLong) {
        Logger.error("ORLIN", "TIMER DONE");
        // The helper is cleared and the child listener detached before the one-shot read, so the
        // chat query delivers no further child events after the timer fires.
        appUtils.helper.clear();
        chatRef.removeEventListener(listener);
        // Reads the path chat/<chatId>/users/<otherUserId>; a single-value listener fires once and
        // is then removed by Firebase.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("chat/" + chatId + "/users/" + otherUserId).addListenerForSingleValueEvent(new ChatStartValueListener(this));
    }
}
