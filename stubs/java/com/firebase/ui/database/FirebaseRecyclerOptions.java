// Stand-in for FirebaseUI's FirebaseRecyclerOptions (com.firebaseui:firebase-ui-database, not served here):
// the query a FirebaseRecyclerAdapter lists and how it turns each child into an item.
package com.firebase.ui.database;

import com.google.firebase.database.Query;

public final class FirebaseRecyclerOptions<T> {
    private final Query query;
    private final SnapshotParser<T> parser;

    private FirebaseRecyclerOptions(Query query, SnapshotParser<T> parser) {
        this.query = query;
        this.parser = parser;
    }

    public Query getQuery() {
        return query;
    }

    public SnapshotParser<T> getParser() {
        return parser;
    }

    public static final class Builder<T> {
        private Query query;
        private SnapshotParser<T> parser;

        public Builder<T> setQuery(Query query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (query == null || parser == null) throw new IllegalStateException("Call setQuery before build.");
            return new FirebaseRecyclerOptions<>(query, parser);
        }
    }
}
