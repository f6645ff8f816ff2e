// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served here):
// a location in the in-memory tree; writes take effect at once and complete on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(Repo repo, String path) {
        super(repo, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(repo, Repo.normalize(path + "/" + pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A new child with a unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(repo.pushKey());
    }

    public Task<Void> setValue(Object value) {
        repo.write(Collections.singletonMap(path, Mapper.toPlain(value)));
        return Tasks.forResult(null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        setValue(value);
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
    }

    /** Each key is a path under this location; all of them are written together. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            plain.put(Repo.normalize(path + "/" + e.getKey()), Mapper.toPlain(e.getValue()));
        }
        repo.write(plain);
        return Tasks.forResult(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).repo == repo && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
