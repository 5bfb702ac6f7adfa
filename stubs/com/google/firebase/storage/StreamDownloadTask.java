/*
 * Part of the Firebase Storage replacement (see FirebaseStorage and README): what a download of
 * a stream yields.
 */
package com.google.firebase.storage;

import java.io.InputStream;

public class StreamDownloadTask {

    public static class TaskSnapshot {

        private final InputStream stream;

        TaskSnapshot(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
