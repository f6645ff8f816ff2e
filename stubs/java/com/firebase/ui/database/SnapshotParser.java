// Stand-in for FirebaseUI's SnapshotParser (com.firebaseui:firebase-ui-database, not served here).
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;

public interface SnapshotParser<T> {
    T parseSnapshot(DataSnapshot snapshot);
}
