// Stand-in for Firebase Realtime Database's Query (firebase-database is not served here): orders,
// filters and limits the children of one location of the in-memory tree, and listens to it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Reads each result from a copy of the local tree in Repo, with no server behind it; keepSynced
 * does nothing here, whereas Firebase keeps the location synced.
 */
public class Query {
    final Repo repo;
    final String path;
    private final String orderBy;
    private final Object start;
    private final Object end;
    private final boolean hasStart;
    private final boolean hasEnd;
    private final int limit;

    Query(Repo repo, String path) {
        this(repo, path, null, null, null, false, false, 0);
    }

    private Query(Repo repo, String path, String orderBy, Object start, Object end, boolean hasStart, boolean hasEnd,
                  int limit) {
        this.repo = repo;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.hasStart = hasStart;
        this.hasEnd = hasEnd;
        this.limit = limit;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    /**
     * A second order call replaces the first here, whereas Firebase throws when orderBy calls are
     * combined.
     */
    public Query orderByChild(String childPath) {
        return new Query(repo, path, Repo.normalize(childPath), start, end, hasStart, hasEnd, limit);
    }

    /**
     * A limit of zero or less means no limit here, whereas Firebase rejects a limit that is not
     * positive.
     */
    public Query limitToLast(int n) {
        return new Query(repo, path, orderBy, start, end, hasStart, hasEnd, n);
    }

    public Query startAt(String value) {
        return from(value);
    }

    public Query endAt(String value) {
        return to(value);
    }

    public Query endAt(double value) {
        return to(value);
    }

    public Query equalTo(double value) {
        return from(value).to(value);
    }

    private Query from(Object value) {
        return new Query(repo, path, orderBy, value, end, true, hasEnd, limit);
    }

    private Query to(Object value) {
        return new Query(repo, path, orderBy, start, value, hasStart, true, limit);
    }

    /** Nothing to keep in step with: the tree is local. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Objects.requireNonNull(listener, "listener must not be null");
        repo.add(new Repo.Registration(this, listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Objects.requireNonNull(listener, "listener must not be null");
        repo.add(new Repo.Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Objects.requireNonNull(listener, "listener must not be null");
        repo.add(new Repo.Registration(this, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.remove(path, listener);
    }

    /** What this query sees now. */
    DataSnapshot snapshot() {
        Object node = repo.copyAt(path);
        DatabaseReference ref = getRef();
        if (orderBy == null && !hasStart && !hasEnd && limit <= 0) return new DataSnapshot(ref, node);
        if (!(node instanceof Map)) return new DataSnapshot(ref, null);
        List<Map.Entry<String, Object>> items = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if (hasStart && compare(e, start) < 0) continue;
            if (hasEnd && compare(e, end) > 0) continue;
            items.add(e);
        }
        items.sort((a, b) -> {
            int c = orderBy != null ? compareValues(sortValue(a), sortValue(b)) : 0;
            return c != 0 ? c : Repo.KEYS.compare(a.getKey(), b.getKey());
        });
        if (limit > 0 && items.size() > limit) {
            items = items.subList(items.size() - limit, items.size());
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : items) view.put(e.getKey(), e.getValue());
        return new DataSnapshot(ref, view.isEmpty() ? null : view);
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        Object v = e.getValue();
        for (String s : Repo.segments(orderBy)) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        return v;
    }

    private int compare(Map.Entry<String, Object> e, Object bound) {
        if (orderBy != null) return compareValues(sortValue(e), bound);
        return Repo.KEYS.compare(e.getKey(), String.valueOf(bound));
    }

    /** Order of values: null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
