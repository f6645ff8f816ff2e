package com.app.nobrokerhood.utilities;

import android.app.Activity;

import com.google.firebase.database.DataSnapshot;

import g.a.m.c_2;
import g.a.r.a_2;

import java.util.List;

/**
 * Collects one mapped stream per snapshot into a shared list and republishes the whole list after
 * each addition.
 */
class ThreadSnapshotConsumer implements c_2<DataSnapshot> {

    final AppUtils appUtils;
    final List threads;
    final String id;
    final Activity activity;
    final a_2 subject;

    ThreadSnapshotConsumer(AppUtils appUtils, List threads, String id, Activity activity, a_2 subject) {
        this.appUtils = appUtils;
        this.threads = threads;
        this.id = id;
        this.activity = activity;
        this.subject = subject;
    }

    @Override
    public void accept(DataSnapshot dataSnapshot) {

        g.a.b_2 source = g.a.b_2.j(dataSnapshot);
        g.a.b_2 thread = source.k(new ThreadDetailsMapper(this));
        // The list keeps growing and is never cleared here, so each emission carries every stream
        // collected so far.
        threads.add(thread);
        subject.e(threads);
    }
}
