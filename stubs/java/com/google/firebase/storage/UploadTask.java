// Stand-in for Firebase Storage's UploadTask (firebase-storage is not served here): copies the file
// into the store on the main looper, reports progress, then succeeds (or fails with the I/O error).
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }

    private final StorageReference reference;

    UploadTask(StorageReference reference, Uri uri) {
        this.reference = reference;
        // The copy runs on the main thread once the constructor has returned, whereas Firebase
        // uploads on its own background threads.
        new Handler(Looper.getMainLooper()).post(() -> run(uri));
    }

    private void run(Uri uri) {
        File target = reference.file();
        try {
            target.getParentFile().mkdirs();
            try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                if (in == null) throw new IOException("Cannot read " + uri);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            TaskSnapshot done = new TaskSnapshot(target.length(), target.length(),
                    new StorageMetadata(target.length(), target.lastModified()));
            // Listeners get one progress call, after the copy, with transferred equal to total,
            // whereas Firebase reports progress repeatedly during the upload.
            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(done);
            source.setResult(done);
        } catch (IOException | SecurityException e) {
            target.delete();
            source.setException(e);
        }
    }
}
