/*
 * Part of the Firebase Storage replacement (see FirebaseStorage and README): a path of a file in
 * the folder that the system property firebase.storage.dir names.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Opens the file; a missing folder setting or file fails the task. */
    public Task<StreamDownloadTask.TaskSnapshot> getStream() {
        String dir = System.getProperty("firebase.storage.dir");
        try {
            if (dir == null || dir.isEmpty()) {
                throw new IOException("firebase.storage.dir is not set");
            }
            return Tasks.forResult(new StreamDownloadTask.TaskSnapshot(new FileInputStream(new File(dir, path))));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
