// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (com.firebaseui:firebase-ui-database, not served here):
// a RecyclerView adapter over the children of a database query, kept in step while it listens.
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

/**
 * Unlike the library's adapter, this one has no overridable onDataChanged or onError and never
 * follows a LifecycleOwner from the options.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Query query;
    private final ObservableSnapshotArray<T> snapshots;
    private boolean listening;

    private final ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            int index = previousChildName == null ? 0 : snapshots.indexOf(previousChildName) + 1;
            snapshots.put(index, snapshot, true);
            notifyItemInserted(index);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            int index = snapshots.indexOf(snapshot.getKey());
            snapshots.put(index, snapshot, false);
            notifyItemChanged(index);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int index = snapshots.indexOf(snapshot.getKey());
            snapshots.removeAt(index);
            notifyItemRemoved(index);
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            int from = snapshots.indexOf(snapshot.getKey());
            snapshots.removeAt(from);
            int to = previousChildName == null ? 0 : snapshots.indexOf(previousChildName) + 1;
            snapshots.put(to, snapshot, true);
            notifyItemMoved(from, to);
        }

        // Cancellation is dropped here, whereas the library hands the error to onError, which logs
        // it.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        query = options.getQuery();
        snapshots = new ObservableSnapshotArray<>(options.getParser());
    }

    public void startListening() {
        if (listening) return;
        listening = true;
        query.addChildEventListener(childListener);
    }

    public void stopListening() {
        if (!listening) return;
        listening = false;
        query.removeEventListener(childListener);
        int count = snapshots.size();
        while (snapshots.size() > 0) snapshots.removeAt(0);
        notifyItemRangeRemoved(0, count);
    }

    public ObservableSnapshotArray<T> getSnapshots() {
        return snapshots;
    }

    public T getItem(int position) {
        return snapshots.get(position);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
