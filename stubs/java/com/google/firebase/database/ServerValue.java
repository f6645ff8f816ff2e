// Stand-in for Firebase Realtime Database's ServerValue (firebase-database is not served here):
// the TIMESTAMP placeholder is replaced by the clock of this process when it is written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
