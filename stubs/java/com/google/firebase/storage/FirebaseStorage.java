// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served here): objects are
// files under the app's files dir ("firebase-storage/<path>"), one store per running Application.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private static Application owner;

    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseStorage(new File(app.getFilesDir(), "firebase-storage"));
            owner = app;
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
