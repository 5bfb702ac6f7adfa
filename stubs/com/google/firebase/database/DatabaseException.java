// Part of the in-process replacement for the Firebase Realtime Database client, see README.
package com.google.firebase.database;

/** Thrown for database errors and failed conversions between the tree and Java classes. */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
