// Stand-in for Firebase Realtime Database's GenericTypeIndicator (firebase-database is not served here):
// subclass it to name a generic type for DataSnapshot.getValue.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
