// Stand-in for Firebase Installations (com.google.firebase:firebase-installations, not served here):
// there is no installation id to delete.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<Void> delete() {
        return Tasks.forResult(null);
    }
}
