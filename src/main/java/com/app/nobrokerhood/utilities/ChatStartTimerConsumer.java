package com.app.nobrokerhood.utilities;

import android.app.Activity;

import com.app.nobrokerhood.callbacks.ThreadActionListener;
import com.google.firebase.database.a_2;

import g.a.m.c_2;

/**
 * When the timer fires, this stops listening to the thread and reads the other user's entry
 * directly.
 */
class ChatStartTimerConsumer implements c_2<Long> {

    final AppUtils appUtils;
    final com.google.firebase.database.o chatRef;
    final a_2 listener;
    final String chatId;
    final String otherUserId;
    final ThreadActionListener actionListener;
    final Activity activity;

    ChatStartTimerConsumer(AppUtils appUtils, com.google.firebase.database.o chatRef, a_2 listener,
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
        appUtils.helper.d();
        // The listener is removed before the read, so later thread changes no longer reach it.
        chatRef.p(listener);
        com.google.firebase.database.h_2.c().e().B("chat/" + chatId + "/users/" + otherUserId).d(new ChatStartValueListener(this));
    }
}
