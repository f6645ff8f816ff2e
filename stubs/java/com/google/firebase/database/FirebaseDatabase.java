// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served here):
// an in-memory tree in the app's process, one per Application, with no server behind it.
package com.google.firebase.database;

import android.app.ActivityThread;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Object owner;

    final Repo repo = new Repo();

    private FirebaseDatabase() {
    }

    /** One database per running Application (a new process, or a new test, starts empty). */
    public static synchronized FirebaseDatabase getInstance() {
        Object app = ActivityThread.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseDatabase();
            owner = app;
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(repo, Repo.normalize(path));
    }
}
