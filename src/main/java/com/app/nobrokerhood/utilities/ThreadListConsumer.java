/*
 * Takes the current list of per-snapshot thread observables and zips them into one list, keeping
 * only threads with type_v4 equal to 2. ThreadUsersFilter then keeps threads that include the
 * other user and have a locally stored contact, and MatchingThreadSelector picks the first match.
 * The chain runs on the io scheduler and delivers its result to ThreadDetailsObserver on the main
 * thread. The fields hold the ids, chat query, child listener, callbacks and activity that each
 * stage reads back through this object.
 */
package com.app.nobrokerhood.utilities;

import android.app.Activity;

import com.app.nobrokerhood.callbacks.ThreadActionListener;
import com.app.nobrokerhood.models.ThreadDetails;
import com.google.firebase.database.ChildEventListener;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

class ThreadListConsumer implements Consumer<List<Observable<ThreadDetails>>> {

    final AppUtils appUtils;
    final String currentUserId;
    final String otherUserId;
    final ChildEventListener threadListener;
    final com.google.firebase.database.Query chatRef;
    final String chatId;
    final ThreadActionListener actionListener;
    final Activity activity;

    ThreadListConsumer(AppUtils appUtils, String currentUserId, String otherUserId,
                       com.google.firebase.database.Query chatRef, ChildEventListener listener, String chatId,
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
    public void accept(List<Observable<ThreadDetails>> threadDetailsFlowableList) {
        Logger.error("ORLIN", "publishSubjectDebounce accept");

        // zip waits for one item from every source before emitting a single combined list. With an
        // empty source list it completes without an item, so the observer's onNext is never
        // called.
        Observable zipped = Observable.zip(threadDetailsFlowableList, new io.reactivex.functions.Function<Object[], List<ThreadDetails>>() {
            @Override
            public List<ThreadDetails> apply(Object[] objects) {
                Logger.error("ORLIN", "INSIDE ZIP");
                List<ThreadDetails> detailsList = new ArrayList<>();
                if (objects != null && objects.length != 0) {
                    for (int i = 0; i < objects.length; i++) {
                        // Non-ThreadDetails items and threads with no details are dropped along
                        // with those whose type_v4 is not 2.
                        if (objects[i] != null && objects[i] instanceof ThreadDetails) {
                            ThreadDetails details = (ThreadDetails) objects[i];
                            if (details != null && details.getDetails() != null && details.getDetails().type_v4 == 2) {
                                detailsList.add((ThreadDetails) objects[i]);
                            }
                        }
                    }
                }
                return detailsList;
            }
        });

        // The filter runs before the selector, so only enriched threads are matched.
        // subscribeOn(io) keeps the zip and the SugarRecord lookups off the main thread, and
        // observeOn(mainThread) lets the observer show dialogs.
        zipped.map(new ThreadUsersFilter(this))
                .map(new MatchingThreadSelector(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ThreadDetailsObserver(this));
    }
}
