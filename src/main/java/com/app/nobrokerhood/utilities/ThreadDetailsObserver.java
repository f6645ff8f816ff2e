/*
 * Receives the thread picked by MatchingThreadSelector on the main thread and stops the chat query
 * listener. If the thread has an attached contact, it is opened through the ThreadActionListener.
 * Otherwise the other user's entry is read once so ChatUserValueListener can offer to start a new
 * chat.
 */
package com.app.nobrokerhood.utilities;

import android.util.Log;

import com.app.nobrokerhood.models.ThreadDetails;

import io.reactivex.disposables.Disposable;

class ThreadDetailsObserver implements io.reactivex.Observer<ThreadDetails> {

    final ThreadListConsumer consumer;

    ThreadDetailsObserver(ThreadListConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onSubscribe(Disposable d) {
        Log.e("DoorUtilities", "onSubscribe: ");
    }

    @Override
    public void onNext(ThreadDetails value) {
        Logger.error("ORLIN", "onNext");
        consumer.appUtils.helper.clear();
        // The listener is detached before branching, so no further child events feed the pipeline
        // after this first result.
        consumer.chatRef.removeEventListener(consumer.threadListener);

        if (value.getUserContact() == null) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("chat/" + consumer.chatId + "/users/" + consumer.otherUserId).addListenerForSingleValueEvent(new ChatUserValueListener(this));
        } else {
            consumer.actionListener.onThreadRefreshed();
            consumer.actionListener.onThreadSelected(value, consumer.activity);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged: no refresh or selection callback fires and no dialog appears.
        Log.e("DoorUtilities", "onError: ");
    }

    @Override
    public void onComplete() {
        Log.e("DoorUtilities", "onComplete: ");
    }
}
