/*
 * Turns one chat snapshot into a ThreadDetails through AppUtils.buildThreadDetails, using the id
 * and activity held by ThreadSnapshotConsumer. A null result is replaced with an empty object,
 * since an RxJava mapper may not return null.
 */
package com.app.nobrokerhood.utilities;

import com.app.nobrokerhood.models.ThreadDetails;
import com.google.firebase.database.DataSnapshot;

class ThreadDetailsMapper implements io.reactivex.functions.Function<DataSnapshot, ThreadDetails> {

    final ThreadSnapshotConsumer consumer;

    ThreadDetailsMapper(ThreadSnapshotConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public ThreadDetails apply(DataSnapshot dataSnapshot) {
        ThreadDetails threadDetails = consumer.appUtils.buildThreadDetails(dataSnapshot, consumer.id, consumer.activity);
        return threadDetails == null ? new ThreadDetails() : threadDetails;
    }
}
