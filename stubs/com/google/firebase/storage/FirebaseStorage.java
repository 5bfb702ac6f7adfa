/*
 * Small working replacement for the Firebase Storage client, which cannot be had here (see
 * README): it serves files from the folder that the system property firebase.storage.dir names.
 */
package com.google.firebase.storage;

import android.net.Uri;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Takes a gs://bucket/path URL, or an https download URL whose object name follows "/o/", to
     * the object's path.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        String path = uri.getPath() == null ? "" : uri.getPath();
        int object = path.indexOf("/o/");
        if (!"gs".equals(uri.getScheme()) && object >= 0) {
            path = path.substring(object + 2);
        }
        return new StorageReference(path.startsWith("/") ? path : "/" + path);
    }
}
