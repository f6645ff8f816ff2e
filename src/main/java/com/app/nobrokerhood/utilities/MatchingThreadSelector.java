/*
 * Picks the first thread whose attached contact has the other user's Firebase id, or returns an
 * empty ThreadDetails when none matches, because an RxJava mapper may not return null.
 */
package com.app.nobrokerhood.utilities;

import com.app.nobrokerhood.models.ThreadDetails;

import java.util.List;

class MatchingThreadSelector implements io.reactivex.functions.Function<List<ThreadDetails>, ThreadDetails> {

    final ThreadListConsumer consumer;

    MatchingThreadSelector(ThreadListConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public ThreadDetails apply(List<ThreadDetails> input) {
        for (ThreadDetails threadDetails : input) {
            // Threads without an attached contact are skipped, so only threads enriched by
            // ThreadUsersFilter can match.
            if (threadDetails.getUserContact() != null && consumer.otherUserId.equals(threadDetails.getUserContact().getFirebaseId())) {
                Logger.error("ORLIN", "MATCH");
                return threadDetails;
            }
        }
        Logger.error("ORLIN", "NOT MATCH");
        return new ThreadDetails();
    }
}
