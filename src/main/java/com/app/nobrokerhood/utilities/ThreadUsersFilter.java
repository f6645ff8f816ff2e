/*
 * Keeps threads in which some user other than the current user has the other user's id and a
 * UserContact with that Firebase id exists in the local Sugar database, attaching the first such
 * contact to the thread.
 */
package com.app.nobrokerhood.utilities;

import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;

import java.util.ArrayList;
import java.util.List;

class ThreadUsersFilter implements io.reactivex.functions.Function<List<ThreadDetails>, List<ThreadDetails>> {

    final ThreadListConsumer consumer;

    ThreadUsersFilter(ThreadListConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public List<ThreadDetails> apply(List<ThreadDetails> input) {
        List<ThreadDetails> detailsList = new ArrayList<>();
        for (ThreadDetails threadDetails : input) {
            for (ThreadDetails.Users user : threadDetails.getUsersList()) {
                // The current-user check ignores case, but the other-user match below is exact.
                if (user != null && user.getUserId() != null && !user.getUserId().equalsIgnoreCase(consumer.currentUserId)) {
                    if (user.getUserId().equals(consumer.otherUserId)) {
                        // Runs one local query for each matching user entry; a thread that lists
                        // the other user twice is added to the result twice.
                        List<UserContact> contacts = com.orm.SugarRecord.find(UserContact.class, "FIREBASE_ID = ?",
                                user.getUserId());
                        if (contacts != null && contacts.size() > 0) {
                            threadDetails.setUserContact(contacts.get(0));
                            detailsList.add(threadDetails);
                        }
                    }
                }
            }
        }
        return detailsList;
    }
}
