// Stand-in for FirebaseUI's ObservableSnapshotArray (com.firebaseui:firebase-ui-database, not served here):
// the children a query shows, in its order, read as items through the parser.
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's array, this one has no change listeners and no getSnapshot(index); only the
 * adapter changes it, through put and removeAt.
 */
public class ObservableSnapshotArray<T> extends AbstractList<T> {
    private final SnapshotParser<T> parser;
    final List<DataSnapshot> snapshots = new ArrayList<>();
    final List<T> items = new ArrayList<>();

    ObservableSnapshotArray(SnapshotParser<T> parser) {
        this.parser = parser;
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return snapshots.size();
    }

    int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) if (snapshots.get(i).getKey().equals(key)) return i;
        return -1;
    }

    void put(int index, DataSnapshot snapshot, boolean insert) {
        T item = parser.parseSnapshot(snapshot);
        if (insert) {
            snapshots.add(index, snapshot);
            items.add(index, item);
        } else {
            snapshots.set(index, snapshot);
            items.set(index, item);
        }
    }

    void removeAt(int index) {
        snapshots.remove(index);
        items.remove(index);
    }
}
