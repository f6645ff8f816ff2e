/*
 * Wraps each incoming chat snapshot in an observable mapped by ThreadDetailsMapper, adds it to a
 * shared list and republishes the whole list on the subject. Each emission therefore contains
 * every snapshot received so far.
 */
package com.app.nobrokerhood.utilities;

import android.app.Activity;

import com.google.firebase.database.DataSnapshot;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

class ThreadSnapshotConsumer implements Consumer<DataSnapshot> {

    final AppUtils appUtils;
    final List threads;
    final String id;
    final Activity activity;
    final PublishSubject subject;

    ThreadSnapshotConsumer(AppUtils appUtils, List threads, String id, Activity activity, PublishSubject subject) {
        this.appUtils = appUtils;
        this.threads = threads;
        this.id = id;
        this.activity = activity;
        this.subject = subject;
    }

    @Override
    public void accept(DataSnapshot dataSnapshot) {

        io.reactivex.Observable source = io.reactivex.Observable.just(dataSnapshot);
        io.reactivex.Observable thread = source.map(new ThreadDetailsMapper(this));
        // The same list object is emitted each time and keeps growing. The mapping runs lazily,
        // once for each subscriber of each observable, such as the zip downstream.
        threads.add(thread);
        subject.onNext(threads);
    }
}
