// Stand-in for Firebase Storage's StorageMetadata (firebase-storage is not served here): size and time of a stored file.
package com.google.firebase.storage;

public class StorageMetadata {
    private final long sizeBytes;
    private final long updatedTimeMillis;

    StorageMetadata(long sizeBytes, long updatedTimeMillis) {
        this.sizeBytes = sizeBytes;
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}
