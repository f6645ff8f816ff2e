package com.app.nobrokerhood.utilities;

import android.app.Activity;

import com.app.nobrokerhood.callbacks.ThreadActionListener;
import com.app.nobrokerhood.models.ThreadDetails;
import com.google.firebase.database.a_2;

import g.a.b_2;
import g.a.m.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Zips every thread stream, keeps matching threads, and delivers the chosen one on the main
 * thread.
 */
class ThreadListConsumer implements c_2<List<b_2<ThreadDetails>>> {

    final AppUtils appUtils;
    final String currentUserId;
    final String otherUserId;
    final a_2 threadListener;
    final com.google.firebase.database.o chatRef;
    final String chatId;
    final ThreadActionListener actionListener;
    final Activity activity;

    ThreadListConsumer(AppUtils appUtils, String currentUserId, String otherUserId,
                       com.google.firebase.database.o chatRef, a_2 listener, String chatId,
                       ThreadActionListener actionListener, Activity activity) {
        this.appUtils = appUtils;
        this.currentUserId = currentUserId;
        this.otherUserId = otherUserId;
        this.chatRef = chatRef;
        this.threadListener = listener;
        this.chatId = chatId;
        this.actionListener = actionListener;
        this.activity = activity;
    }

    @Override
    public void accept(List<b_2<ThreadDetails>> threadDetailsFlowableList) {
        Logger.error("ORLIN", "publishSubjectDebounce accept");

        // The zip waits for one value from every stream, so one stream that never emits holds up
        // the whole result.
        b_2 zipped = b_2.u(threadDetailsFlowableList, new g.a.m.d_2<Object[], List<ThreadDetails>>() {
            @Override
            public List<ThreadDetails> apply(Object[] objects) {
                Logger.error("ORLIN", "INSIDE ZIP");
                List<ThreadDetails> detailsList = new ArrayList<>();
                if (objects != null && objects.length != 0) {
                    for (int i = 0; i < objects.length; i++) {
                        if (objects[i] != null && objects[i] instanceof ThreadDetails) {
                            ThreadDetails details = (ThreadDetails) objects[i];
                            // Only threads whose details have type_v4 equal to 2 are kept; entries
                            // that are null, not ThreadDetails, or have no details are skipped.
                            if (details != null && details.getDetails() != null && details.getDetails().type_v4 == 2) {
                                detailsList.add((ThreadDetails) objects[i]);
                            }
                        }
                    }
                }
                return detailsList;
            }
        });

        // The filtering runs on a background scheduler and the result is observed on the Android
        // main thread, where the dialogs are built.
        zipped.k(new ThreadUsersFilter(this))
                .k(new MatchingThreadSelector(this))
                .r(g.a.q.a_2.b())
                .l(io.reactivex.android.b.a_2.a())
                .d(new ThreadDetailsObserver(this));
    }
}
