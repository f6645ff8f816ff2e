package com.app.nobrokerhood.utilities;

import android.util.Log;

import com.app.nobrokerhood.models.ThreadDetails;

import g.a.k.b_2;

/**
 * Receives the thread chosen for the other user and either opens it or offers to create one.
 */
class ThreadDetailsObserver implements g.a.d_2<ThreadDetails> {

    final ThreadListConsumer consumer;

    ThreadDetailsObserver(ThreadListConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void c(b_2 d) {
        Log.e("DoorUtilities", "onSubscribe: ");
    }

    @Override
    public void e(ThreadDetails value) {
        Logger.error("ORLIN", "onNext");
        // The helper is cleared and the thread listener detached before branching, so both paths
        // start from the same state.
        consumer.appUtils.helper.d();
        consumer.chatRef.p(consumer.threadListener);

        // A thread without a user contact is the empty placeholder for "no match", so the user
        // record is read to offer a new chat.
        if (value.getUserContact() == null) {
            com.google.firebase.database.h_2.c().e().B("chat/" + consumer.chatId + "/users/" + consumer.otherUserId).d(new ChatUserValueListener(this));
        } else {
            consumer.actionListener.onThreadRefreshed();
            consumer.actionListener.onThreadSelected(value, consumer.activity);
        }
    }

    @Override
    public void a(Throwable e) {
        Log.e("DoorUtilities", "onError: ");
    }

    @Override
    public void b() {
        Log.e("DoorUtilities", "onComplete: ");
    }
}
